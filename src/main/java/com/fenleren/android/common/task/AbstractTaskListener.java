/*
 * Gives empty bodies for every task and state callback, so a listener subclass overrides only the
 * ones it cares about.
 */
package com.fenleren.android.common.task;

import com.fenleren.android.common.state.AbstractStateMachineListener;

public class AbstractTaskListener<T extends Task<T, R>, R> extends AbstractStateMachineListener<T, Task.TaskState, TaskListener<T, R>> implements
    TaskListener<T, R> {

    @Override
    public void onTaskCancelled(T task) {

    }

    @Override
    public void onTaskCancelling(T task) {

    }

    @Override
    public void onTaskCompleted(T task, R r) {

    }

    @Override
    public void onTaskExecuting(T task) {

    }

    @Override
    public void onTaskFailed(T task, Throwable throwable) {

    }

    @Override
    public void onTaskPriorityChanged(T task, TaskPriority oldPriority, TaskPriority newPriority) {

    }

    /**
     * For each transition, Task.onStateChanged calls this before the state-specific callback, so
     * overriding both gives two calls per change.
     */
    @Override
    public void onStateChanged(T stateMachine, Task.TaskState oldState, Task.TaskState newState) {

    }

}
