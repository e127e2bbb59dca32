/*
 * Exception type for a prompt that is not found; as a GreetingException subclass it is caught by
 * any GreetingException handler, and every constructor forwards its fault, message and cause
 * unchanged.
 */
package com.fenleren.android.webservices.greetings.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * Exception thrown when the specified prompt is not found.
 */
public class PromptNotFoundException extends GreetingException {

	private static final long serialVersionUID = 1L;

	/**
	 * The fault-only form leaves message and cause to the parent's defaults.
	 */
	public PromptNotFoundException(Fault fault) {
		super(fault);
	}
	
	public PromptNotFoundException(Fault fault, String detailMessage) {
		super(fault, detailMessage);
	}
	
	public PromptNotFoundException(Fault fault, String detailMessage, Throwable throwable) {
		super(fault, detailMessage, throwable);
	}
	
	public PromptNotFoundException(Fault fault, Throwable throwable) {
		super(fault, throwable);
	}
}
