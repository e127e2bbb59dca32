package com.fenleren.android.webservices.messaging.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * <p>Thrown by the messaging service if the message format is invalid or the message is corrupted.</p>
 *
 */
public class InvalidFormatException extends MessagingException {

    /**
     * Fixed serialization id. Change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * <p>Creates a new exception with the given fault.</p>
     *
     * @param fault Fault responsible for this exception.
     */
    public InvalidFormatException(final Fault fault) {
        // Every constructor only forwards to MessagingException, so fault handling lives in the
        // base. A separate subtype lets callers catch format errors apart from other messaging
        // failures.
        super(fault);
    }

    /** 
     * <p>Creates a new exception with the given fault and error message.</p>
     * 
     * @param fault Fault responsible for this exception.
     * @param message The error message describing this exception.
     */    
    public InvalidFormatException(final Fault fault, final String message) {
        // Message and fault are both kept; the fault still identifies the server error.
        super(fault, message);
    }

    /**
     * <p>Creates a new exception with the given fault, error message and underlying cause.</p>
     *
     * @param fault Fault responsible for this exception.
     * @param message The error message describing this exception.
     * @param cause The underlying exception cause.
     */
    public InvalidFormatException(final Fault fault, final String message, final Throwable cause) {
        super(fault, message, cause);
    }

    /**
     * <p>Creates a new exception with the given fault and underlying cause.</p>
     *
     * @param fault Fault responsible for this exception.
     * @param cause The underlying exception cause.
     */
    public InvalidFormatException(final Fault fault, final Throwable cause) {
        super(fault, cause);
    }

}
