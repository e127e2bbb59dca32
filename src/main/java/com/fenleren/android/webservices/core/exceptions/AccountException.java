/*
 * Groups account-related SOAP faults under FaultException, with the disabled and locked exceptions
 * as subtypes. Each shorter constructor forwards to the three-argument one with null for the
 * missing message or cause, and that one passes everything to FaultException unchanged.
 */
package com.fenleren.android.webservices.core.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

public class AccountException extends FaultException
{
    private static final long serialVersionUID = 1L;

    public AccountException(Fault fault)
    {
        this(fault, null, null);
    }

    public AccountException(Fault fault, String message)
    {
        this(fault, message, null);
    }

    public AccountException(Fault fault, String message, Throwable throwable)
    {
        super(fault, message, throwable);
    }

    public AccountException(Fault fault, Throwable throwable)
    {
        this(fault, null, throwable);
    }
}
