package com.fenleren.android.webservices.conferencing.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * Thrown by the ConferencingServer when a recording could not be found for
 * the requested conference.
 * 
 */
public class RecordingNotFoundException
       extends ConferencingException
{
    private static final long serialVersionUID = 1L;

    /**
     * Each constructor passes the Fault up to ConferencingException. Optional message and cause
     * arguments are forwarded as given, so the fault information stays intact.
     */
    public RecordingNotFoundException(Fault fault)
    {
        super(fault);
    }

    public RecordingNotFoundException(Fault fault, String message)
    {
        super(fault, message);
    }

    public RecordingNotFoundException(Fault fault, String message, Throwable cause)
    {
        super(fault, message, cause);
    }

    public RecordingNotFoundException(Fault fault, Throwable cause)
    {
        super(fault, cause);
    }
}
