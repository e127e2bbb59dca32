/*
 * Unchecked exception for a task state change that is not allowed, so callers need not declare it.
 */
package com.fenleren.android.common.task.exceptions;

import com.fenleren.android.common.task.Task;

public class TaskIllegalStateException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public TaskIllegalStateException(Task.TaskState from, Task.TaskState to) {
        this(from, to, null);
    }

    public TaskIllegalStateException(Task.TaskState from, Task.TaskState to, Throwable cause) {
        // Builds a message of the form Can not change task's state: "A" --X--> "B", where each
        // state is printed through String.format's %s.
        this(String.format("Can not change task's state: \"%s\" --X--> \"%s\" ", from, to), cause);
    }

    public TaskIllegalStateException(String s) {
        super(s);
    }

    public TaskIllegalStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
