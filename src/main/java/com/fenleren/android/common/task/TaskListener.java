/*
 * Declares the task callbacks. For each new state, Task.onStateChanged calls the matching one
 * after onStateChanged, while Task.setPriority fires onTaskPriorityChanged when a priority change
 * takes effect.
 */
package com.fenleren.android.common.task;

import com.fenleren.android.common.state.StateMachineListener;

public interface TaskListener<T extends Task<T, R>, R> extends StateMachineListener<T, Task.TaskState, TaskListener<T, R>> {
	void onTaskCancelled(T task);

	void onTaskCancelling(T task);

	void onTaskCompleted(T task, R result);

	void onTaskExecuting(T task);

	void onTaskFailed(T task, Throwable error);

	void onTaskPriorityChanged(T task, TaskPriority oldPriority, TaskPriority newPriority);
}
