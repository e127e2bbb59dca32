package com.fenleren.android.webservices.greetings.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * Exception thrown when the input file does not match the required format (sample rate, bitrate, number of channels).
 */
public class InvalidFormatException extends GreetingException {

	private static final long serialVersionUID = 1L;

	/**
	 * Every constructor passes its arguments unchanged to GreetingException. This type adds no
	 * state, only a distinct type for callers to catch.
	 */
	public InvalidFormatException(Fault fault) {
		super(fault);
	}
	
	public InvalidFormatException(Fault fault, String detailMessage) {
		super(fault, detailMessage);
	}
	
	public InvalidFormatException(Fault fault, String detailMessage, Throwable throwable) {
		super(fault, detailMessage, throwable);
	}
	
	public InvalidFormatException(Fault fault, Throwable throwable) {
		super(fault, throwable);
	}
}
