package com.fenleren.android.webservices.greetings.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.exceptions.FaultException;

/**
 * Common base of the greetings faults. The subclasses shown only forward their arguments, so
 * catching this type catches each of them.
 */
public class GreetingException extends FaultException {

	/**
	 * Fixed serial version. Change it only when the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new instance of GreetingException with the given fault data.
	 */
	public GreetingException(Fault fault) {
		super(fault);
	}
	
	/**
	 * Creates a new instance of GreetingException with the given fault data and message.
	 */
	public GreetingException(Fault fault, String detailMessage) {
		super(fault, detailMessage);
	}
	
	/**
	 * Creates a new instance of GreetingException with the given fault data, message
	 * and cause.
	 */
	public GreetingException(Fault fault, String detailMessage, Throwable throwable) {
		super(fault, detailMessage, throwable);
	}
	
	/**
	 * Creates a new instance of GreetingException with the given fault data and cause.
	 */
	public GreetingException(Fault fault, Throwable throwable) {
		super(fault, throwable);
	}
}
