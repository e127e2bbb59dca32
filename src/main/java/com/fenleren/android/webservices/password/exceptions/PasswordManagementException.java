/*
 * The fault exception that both PasswordService methods declare. Each of its four constructors
 * passes the fault, plus an optional message, cause or both, straight to FaultException.
 */
package com.fenleren.android.webservices.password.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.exceptions.FaultException;

public class PasswordManagementException extends FaultException {
    /**
     * Fixed so that serialized instances stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;
    public PasswordManagementException(Fault fault) {
        super(fault);
    }
    public PasswordManagementException(Fault fault, String message, Throwable throwable) {
        super(fault, message, throwable);
    }
    public PasswordManagementException(Fault fault, String message) {
        super(fault, message);
    }
    public PasswordManagementException(Fault fault, Throwable throwable) {
        super(fault, throwable);
    }
}
