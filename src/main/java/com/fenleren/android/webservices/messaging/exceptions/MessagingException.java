package com.fenleren.android.webservices.messaging.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.exceptions.FaultException;

/**
 * <p>Base messaging service exception.</p>
 */
public class MessagingException extends FaultException {

    /**
     * Fixed serialization id. Change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * <p>Creates a new exception with the given fault.</p>
     *
     * @param fault Fault responsible for this exception.
     */
    public MessagingException(final Fault fault) {
        // Each constructor passes its arguments unchanged to FaultException. Every form takes a
        // fault; catching this type covers both InvalidFormatException and
        // MessageNotFoundException.
        super(fault);
    }

    /** 
     * <p>Creates a new exception with the given fault and error message.</p>
     * 
     * @param fault Fault responsible for this exception.
     * @param message The error message describing this exception.
     */    
    public MessagingException(final Fault fault, final String message) {
        super(fault, message);
    }

    /**
     * <p>Creates a new exception with the given fault, error message and underlying cause.</p>
     *
     * @param fault Fault responsible for this exception.
     * @param message The error message describing this exception.
     * @param cause The underlying exception cause.
     */
    public MessagingException(final Fault fault, final String message, final Throwable cause) {
        super(fault, message, cause);
    }

    /**
     * <p>Creates a new exception with the given fault and underlying cause.</p>
     *
     * @param fault Fault responsible for this exception.
     * @param cause The underlying exception cause.
     */
    public MessagingException(final Fault fault, final Throwable cause) {
        // The cause is passed on so the underlying error stays reachable through getCause.
        super(fault, cause);
    }
}
