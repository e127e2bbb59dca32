/*
 * Signals that the conferencing service could not find a requested conference. Each of its four
 * constructors passes the Fault, and any message or cause, unchanged to ConferencingException, so
 * callers can catch this type alone or through that base.
 */
package com.fenleren.android.webservices.conferencing.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * Thrown when the Conferencing Service cannot find the specified
 * conference.
 * 
 */
public class ConferenceNotFoundException
       extends ConferencingException
{
    private static final long serialVersionUID = 1L;

    public ConferenceNotFoundException(Fault fault)
    {
        super(fault);
    }

    public ConferenceNotFoundException(Fault fault, String message)
    {
        super(fault, message);
    }

    public ConferenceNotFoundException(Fault fault, String message, Throwable cause)
    {
        super(fault, message, cause);
    }

    public ConferenceNotFoundException(Fault fault, Throwable cause)
    {
        super(fault, cause);
    }
}
