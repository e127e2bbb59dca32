/*
 * Exception type for a subscriber that is not found; it adds no fields or behaviour, and each of
 * its constructors forwards the fault plus any message or cause straight to GreetingException.
 */
package com.fenleren.android.webservices.greetings.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * Exception thrown when the specified subscriber is not found.
 */
public class SubscriberNotFoundException extends GreetingException {

	private static final long serialVersionUID = 1L;

	/**
	 * Pair it with the message or cause forms when more detail than the fault is available.
	 */
	public SubscriberNotFoundException(Fault fault) {
		super(fault);
	}
	
	public SubscriberNotFoundException(Fault fault, String detailMessage) {
		super(fault, detailMessage);
	}
	
	public SubscriberNotFoundException(Fault fault, String detailMessage, Throwable throwable) {
		super(fault, detailMessage, throwable);
	}
	
	public SubscriberNotFoundException(Fault fault, Throwable throwable) {
		super(fault, throwable);
	}
}
