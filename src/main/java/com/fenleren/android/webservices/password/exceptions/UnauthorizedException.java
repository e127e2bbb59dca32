/*
 * A FaultException subtype that gives this fault kind its own catchable type. Each of its four
 * constructors forwards the fault, plus an optional message, cause or both, to FaultException.
 */
package com.fenleren.android.webservices.password.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.exceptions.FaultException;

public class UnauthorizedException extends FaultException {
    /**
     * Fixed so that serialized instances stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;
    public UnauthorizedException(Fault fault) {
        super(fault);
    }
    public UnauthorizedException(Fault fault, String message, Throwable throwable) {
        super(fault, message, throwable);
    }
    public UnauthorizedException(Fault fault, String message) {
        super(fault, message);
    }
    public UnauthorizedException(Fault fault, Throwable throwable) {
        super(fault, throwable);
    }
}
