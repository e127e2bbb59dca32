/*
 * Common base of the provisioning exceptions, extending FaultException; its four constructors
 * carry a Fault with an optional detail message and cause up to FaultException, so catching this
 * type also catches every subclass that extends it.
 */
package com.fenleren.android.webservices.provisioning.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.exceptions.FaultException;

public class ProvisioningException extends FaultException {

	private static final long serialVersionUID = 1L;

	public ProvisioningException(Fault fault) {
		super(fault);
	}

	public ProvisioningException(Fault fault, String detailMessage) {
		super(fault, detailMessage);
	}

	public ProvisioningException(Fault fault, String detailMessage, Throwable throwable) {
		super(fault, detailMessage, throwable);
	}

	public ProvisioningException(Fault fault, Throwable throwable) {
		super(fault, throwable);
	}

}
