/*
 * Exception type for a prompt that already exists; it extends GreetingException, so a handler
 * catching GreetingException or FaultException also receives it, and each constructor passes its
 * arguments unchanged to the matching parent constructor.
 */
package com.fenleren.android.webservices.greetings.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * Exception thrown when the prompt already exists.
 */
public class PromptExistsException extends GreetingException {

	private static final long serialVersionUID = 1L;

	/**
	 * The Fault carries the service's fault data; this type adds no state of its own.
	 */
	public PromptExistsException(Fault fault) {
		super(fault);
	}
	
	public PromptExistsException(Fault fault, String detailMessage) {
		super(fault, detailMessage);
	}
	
	public PromptExistsException(Fault fault, String detailMessage, Throwable throwable) {
		super(fault, detailMessage, throwable);
	}
	
	public PromptExistsException(Fault fault, Throwable throwable) {
		super(fault, throwable);
	}
}
