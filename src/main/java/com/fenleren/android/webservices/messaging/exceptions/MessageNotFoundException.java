package com.fenleren.android.webservices.messaging.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * <p>Thrown by the messaging service if a non-existent message is referenced.</p>
 *
 */
public class MessageNotFoundException extends MessagingException {

    /**
     * Fixed serialization id. Change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * <p>Creates a new exception with the given fault.</p>
     *
     * @param fault Fault responsible for this exception.
     */
    public MessageNotFoundException(final Fault fault) {
        // Every constructor only forwards to MessagingException, so fault handling lives in the
        // base. A separate subtype lets callers catch a missing message apart from other failures.
        super(fault);
    }

    /** 
     * <p>Creates a new exception with the given fault and error message.</p>
     * 
     * @param fault Fault responsible for this exception.
     * @param message The error message describing this exception.
     */    
    public MessageNotFoundException(final Fault fault, final String message) {
        super(fault, message);
    }

    /**
     * <p>Creates a new exception with the given fault, error message and underlying cause.</p>
     *
     * @param fault Fault responsible for this exception.
     * @param message The error message describing this exception.
     * @param cause The underlying exception cause.
     */
    public MessageNotFoundException(final Fault fault, final String message, final Throwable cause) {
        super(fault, message, cause);
    }

    /**
     * <p>Creates a new exception with the given fault and underlying cause.</p>
     *
     * @param fault Fault responsible for this exception.
     * @param cause The underlying exception cause.
     */
    public MessageNotFoundException(final Fault fault, final Throwable cause) {
        // The cause is passed on so the underlying error stays reachable through getCause.
        super(fault, cause);
    }
}
