/*
 * Checked exception for a failed task; each constructor passes its message and cause straight to
 * Exception, so callers must catch or declare it.
 */
package com.fenleren.android.common.task.exceptions;

public class TaskFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskFailedException() {
        super();
    }

    public TaskFailedException(String detailMessage) {
        super(detailMessage);
    }

    public TaskFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TaskFailedException(Throwable throwable) {
        super(throwable);
    }

}
