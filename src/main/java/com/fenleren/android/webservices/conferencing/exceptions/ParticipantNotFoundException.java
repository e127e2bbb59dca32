/*
 * Signals that the conferencing service could not find a requested participant. Each of its four
 * constructors passes the Fault, and any message or cause, unchanged to ConferencingException, so
 * callers can catch this type alone or through that base.
 */
package com.fenleren.android.webservices.conferencing.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * Thrown when the Conferencing Service cannot find the specified
 * participant.
 * 
 */
public class ParticipantNotFoundException
       extends ConferencingException
{
    private static final long serialVersionUID = 1L;

    public ParticipantNotFoundException(Fault fault)
    {
        super(fault);
    }

    public ParticipantNotFoundException(Fault fault, String message)
    {
        super(fault, message);
    }

    public ParticipantNotFoundException(Fault fault, String message, Throwable cause)
    {
        super(fault, message, cause);
    }

    public ParticipantNotFoundException(Fault fault, Throwable cause)
    {
        super(fault, cause);
    }
}
