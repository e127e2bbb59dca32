package com.fenleren.android.webservices.conferencing.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * Thrown when the Conferencing Service reports that an operation could not
 * be performed on a participant because of his or her role in the
 * conference.
 * 
 */
public class ParticipantRoleException
       extends ConferencingException
{
    private static final long serialVersionUID = 1L;

    /**
     * Every constructor forwards the Fault to ConferencingException. Callers that do not need the
     * role detail can catch that base class instead.
     */
    public ParticipantRoleException(Fault fault)
    {
        super(fault);
    }

    public ParticipantRoleException(Fault fault, String message)
    {
        super(fault, message);
    }

    public ParticipantRoleException(Fault fault, String message, Throwable cause)
    {
        super(fault, message, cause);
    }

    public ParticipantRoleException(Fault fault, Throwable cause)
    {
        super(fault, cause);
    }
}
