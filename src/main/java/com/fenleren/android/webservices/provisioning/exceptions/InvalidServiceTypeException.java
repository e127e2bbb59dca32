/*
 * Subtype of ProvisioningException whose four constructors pass the Fault, plus an optional detail
 * message and cause, unchanged to the superclass, so callers can catch this case apart from other
 * provisioning faults.
 */
package com.fenleren.android.webservices.provisioning.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

public class InvalidServiceTypeException extends ProvisioningException {

	private static final long serialVersionUID = 1L;

	public InvalidServiceTypeException(Fault fault) {
		super(fault);
	}

	public InvalidServiceTypeException(Fault fault, String detailMessage) {
		super(fault, detailMessage);
	}

	public InvalidServiceTypeException(Fault fault, String detailMessage, Throwable throwable) {
		super(fault, detailMessage, throwable);
	}

	public InvalidServiceTypeException(Fault fault, Throwable throwable) {
		super(fault, throwable);
	}

}
