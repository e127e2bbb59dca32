package com.fenleren.android.webservices.provisioning.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * Indicates that an object could not be created because it already exists. Typically, this exception is
 * the result of a fault originating from a web service.
 * 
 */
public class ObjectExistsException extends ProvisioningException {

	private static final long serialVersionUID = 1L;

	/**
	 * Each constructor forwards unchanged to ProvisioningException, so a handler catching that
	 * type or FaultException also receives this exception.
	 */
	public ObjectExistsException(Fault fault) {
		super(fault);
	}

	public ObjectExistsException(Fault fault, String detailMessage) {
		super(fault, detailMessage);
	}

	public ObjectExistsException(Fault fault, String detailMessage, Throwable throwable) {
		super(fault, detailMessage, throwable);
	}

	public ObjectExistsException(Fault fault, Throwable throwable) {
		super(fault, throwable);
	}

}
