/*
 * Common base for the conferencing exceptions, and itself a FaultException. Each constructor hands
 * its Fault, plus any message and cause, unchanged to FaultException, so one catch of this type
 * also covers the not-found and role exceptions that extend it.
 */
package com.fenleren.android.webservices.conferencing.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.exceptions.FaultException;

/**
 * Base-class exception for Conferencing-Service-related errors.
 * 
 */
public class ConferencingException
       extends FaultException
{
    private static final long serialVersionUID = 1L;

    public ConferencingException(Fault fault)
    {
        super(fault);
    }

    public ConferencingException(Fault fault, String message)
    {
        super(fault, message);
    }

    public ConferencingException(Fault fault, String message, Throwable cause)
    {
        super(fault, message, cause);
    }

    public ConferencingException(Fault fault, Throwable cause)
    {
        super(fault, cause);
    }
}
