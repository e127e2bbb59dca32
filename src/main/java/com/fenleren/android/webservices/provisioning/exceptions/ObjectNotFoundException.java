/*
 * Subtype of ProvisioningException with four constructors that forward a Fault, an optional detail
 * message and an optional cause straight to the superclass, letting callers handle this case with
 * its own catch block.
 */
package com.fenleren.android.webservices.provisioning.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

public class ObjectNotFoundException extends ProvisioningException {

	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(Fault fault) {
		super(fault);
	}

	public ObjectNotFoundException(Fault fault, String detailMessage) {
		super(fault, detailMessage);
	}

	public ObjectNotFoundException(Fault fault, String detailMessage, Throwable throwable) {
		super(fault, detailMessage, throwable);
	}

	public ObjectNotFoundException(Fault fault, Throwable throwable) {
		super(fault, throwable);
	}

}
