/*
 * Signals a disabled account as an AccountException carrying a Fault. Each shorter constructor
 * forwards to the three-argument one with null for the missing message or cause. While the fault
 * is non-null, FaultException builds the message from the fault, so a passed message shows only
 * when the fault is null.
 */
package com.fenleren.android.webservices.core.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

public class AccountDisabledException extends AccountException
{
    private static final long serialVersionUID = 1L;

    public AccountDisabledException(Fault fault)
    {
        this(fault, null, null);
    }

    public AccountDisabledException(Fault fault, String message)
    {
        this(fault, message, null);
    }

    public AccountDisabledException(Fault fault, String message, Throwable throwable)
    {
        super(fault, message, throwable);
    }

    public AccountDisabledException(Fault fault, Throwable throwable)
    {
        this(fault, null, throwable);
    }
}
