/*
 * Unchecked exception that carries another exception as its cause.
 */
package com.fenleren.vvm.android.controller;

public class RunnableException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RunnableException(Throwable throwable) {
        super(throwable);
    }
}
