/*
 * A FaultException subtype that lets callers catch this fault kind on its own. Each of its four
 * constructors passes the fault, plus an optional message, cause or both, straight to
 * FaultException.
 */
package com.fenleren.android.webservices.password.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.exceptions.FaultException;

public class InvalidNewPasswordException extends FaultException {
    /**
     * Fixed so that serialized instances stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;
    public InvalidNewPasswordException(Fault fault) {
        super(fault);
    }
    public InvalidNewPasswordException(Fault fault, String message, Throwable throwable) {
        super(fault, message, throwable);
    }
    public InvalidNewPasswordException(Fault fault, String message) {
        super(fault, message);
    }
    public InvalidNewPasswordException(Fault fault, Throwable throwable) {
        super(fault, throwable);
    }
}
