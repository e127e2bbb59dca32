package com.fenleren.android.common.task;

import android.util.Log;

import com.fenleren.android.common.state.StateMachine;
import com.fenleren.android.common.task.exceptions.TaskFailedException;
import com.fenleren.android.common.task.exceptions.TaskIllegalStateException;
import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Tags;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Natural ordering compares TaskPriority only.
 */
public abstract class Task<T extends Task<T, R>, R> extends StateMachine<T, Task.TaskState, TaskListener<T, R>> implements Comparable<Task<?, ?>>, Runnable, Future<R> {

	public enum TaskState {
		READY, EXECUTING, CANCELLING, CANCELLED, COMPLETED, FAILED
	}

	protected abstract class TaskEvent extends StateMachineEvent {}

	private static class TaskStateTransition extends StateTransition<TaskState> {

		public TaskStateTransition(TaskState from, TaskState to) {
			super(from, to);
		}

	}

	private static final String TAG = Tags.getTag(Task.class);
	private static final Set<TaskStateTransition> STATE_TRANSITIONS;

	static {
		// COMPLETED, CANCELLED and FAILED have no outgoing transitions, so they are final. A
		// clearError from FAILED would be rejected with TaskIllegalStateException.
		final Set<TaskStateTransition> transitions = new HashSet<Task.TaskStateTransition>();
		transitions.add(new TaskStateTransition(TaskState.READY, TaskState.EXECUTING));
		transitions.add(new TaskStateTransition(TaskState.READY, TaskState.CANCELLING));
		transitions.add(new TaskStateTransition(TaskState.READY, TaskState.FAILED));
		transitions.add(new TaskStateTransition(TaskState.EXECUTING, TaskState.COMPLETED));
		transitions.add(new TaskStateTransition(TaskState.EXECUTING, TaskState.CANCELLING));
		transitions.add(new TaskStateTransition(TaskState.EXECUTING, TaskState.FAILED));
		transitions.add(new TaskStateTransition(TaskState.CANCELLING, TaskState.CANCELLED));
		transitions.add(new TaskStateTransition(TaskState.CANCELLING, TaskState.FAILED));
		STATE_TRANSITIONS = Collections.unmodifiableSet(transitions);
	}

    private R m_result;
    private final String m_name;
	private Object m_prioritySync = new Object();
	private boolean m_priorityFrozen = false;
    private TaskPriority m_priority = new TaskPriority();

    public Task(String name) {
        // FAILED is the error state, so setError always lands there.
        super(TaskState.READY, TaskState.FAILED, STATE_TRANSITIONS);
		Preconditions.checkHasValue(name, "name");
		m_name = name;
    }

	/**
	 * Event notifier for task's priority listeners
	 * @param oldPriority Previous priority of the executor
	 * @param newPriority New priority value of the executor
	 */
	private void onPriorityChanged(final TaskPriority oldPriority, final TaskPriority newPriority) {
		fireEvent(new TaskEvent() {
			@Override
			public void fireEvent(TaskListener<T, R> listener) {
				listener.onTaskPriorityChanged(getThis(), oldPriority, newPriority);
			}
		}, oldPriority, newPriority);
	}

    /**
     * Attempts to cancel this task, if possible.
     * In case if this task can be cancelled and we succeeded to cancel this task this method returns {@code true} otherwise it returns {@code false}.
     * @return {@code true} if this task is cancelled or previously requested to be cancelled, {@code false} otherwise.
     */
	public final boolean cancel() {
		// isCancellable returns false by default, so cancel() does nothing unless a subclass
		// overrides it.
		if (!isCancellable()) {
			return false;
		}
		synchronized (getStateLock()) {
			// Repeated cancels return true without further transitions.
			if (isStateCancelling() || isStateCancelled()) {
				return true;
			} else if (isStateExecuting() || isStateReady()) {
                setState(TaskState.CANCELLING);
                // onCancel runs with the state lock held. Returning false leaves the task in
                // CANCELLING until markCancelled is called.
                if (onCancel()) {
                    setState(TaskState.CANCELLED);
                }
				return true;
			} else {
                // COMPLETED and FAILED tasks are not cancelled here.
                return false;
            }
        }
	}

    /**
     * Calls {@link #cancel()} method if {@code mayInterruptIfRunning} is {@code true} or this task is in ready state,
     * otherwise returns {@code false}.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (getStateLock()) {
			boolean val = mayInterruptIfRunning ? cancel() : (isStateReady() ? cancel() : false);
            return val;
        }
    }

    @Override
    public int compareTo(Task<?, ?> another) {
        return m_priority.compareTo(another.getPriority());
    }

	public final R execute() throws TaskFailedException {
        // Throws TaskIllegalStateException unless the task is READY, so a task executes at most
        // once.
        setState(TaskState.EXECUTING);

        try {
            m_result = onExecute();
			// Stores the result again under the state lock before moving to COMPLETED.
			markCompleted(m_result);
        } catch (RuntimeException e) {
			// RuntimeExceptions are rethrown unchanged. All other exceptions, including a
			// TaskFailedException from onExecute, are wrapped in a new TaskFailedException.
			markFailed(e);
			throw e;
        } catch (Exception e) {
			markFailed(e);
			throw new TaskFailedException(e);
        }

        return m_result;
    }

	/**
	 * Once this method is called, changes to this task's priority will not affect to listeners and {@link #setPriority(TaskPriority)} method will not
	 * be allowed.
	 */
	void freezePriority() {
		synchronized (m_prioritySync) {
			m_priorityFrozen = true;
		}
	}

    /**
     * Same as {@link #get(long, TimeUnit)} with timeout value of infinity.
     *
     * {@inheritDoc}
     */
    @Override
    public R get() throws InterruptedException, ExecutionException {
        for (;;) {
            try {
                // waitStates treats 0 as no limit.
                return get(0, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
            }
        }
    }

    /**
     * If this task succesfully completed this method returns result of this task's execution. If this task is cancelled a {@link CancellationException} will be thrown.
     * In case of an execution exception, that is when {@link #onExecute()} method throws an exception, this method throws an {@link ExecutionException}.
     *
     * {@inheritDoc}
     */
    @Override
    public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // CANCELLING counts as an end state, so get throws CancellationException as soon as
        // cancellation starts.
        waitStates(unit.toMillis(timeout), TaskState.COMPLETED, TaskState.CANCELLING, TaskState.CANCELLED, TaskState.FAILED);

        // FAILED is checked before cancellation.
        if (isStateFailed())
            throw new ExecutionException(getError());

        if (isCancelled())
            throw new CancellationException();

        return m_result;
    }

	@Override
	@SuppressWarnings("unchecked")
	protected Class<TaskListener<T, R>> getListenerClass() {
		// There is no class literal for a parameterized type, so the cast goes through Class<?>.
		return (Class<TaskListener<T, R>>) (Class<?>) TaskListener.class;
	}

	public final String getName() {
		return m_name;
    }

	public final TaskPriority getPriority() {
		return m_priority;
    }

	public final R getResult() {
		return m_result;
    }

    @Override
	protected abstract T getThis();

	/**
	 * Returns {@code true} if this task is able to stop its excution, {@code false otherwise}
	 */
	public boolean isCancellable() {
		return false;
	}

    @Override
    public boolean isCancelled() {
        TaskState state = getState();
        return TaskState.CANCELLING.equals(state) || TaskState.CANCELLED.equals(state);
    }

    @Override
    public boolean isDone() {
        TaskState state = getState();
        return TaskState.COMPLETED.equals(state) || TaskState.FAILED.equals(state) || isCancelled();
    }

	public final boolean isStateCancelled() {
        return TaskState.CANCELLED.equals(getState());
    }

	public final boolean isStateCancelling() {
        return TaskState.CANCELLING.equals(getState());
    }

	public final boolean isStateCompleted() {
        return TaskState.COMPLETED.equals(getState());
    }

	public final boolean isStateExecuting() {
        return TaskState.EXECUTING.equals(getState());
    }

	public final boolean isStateFailed() {
        return TaskState.FAILED.equals(getState());
    }

	public final boolean isStateReady() {
        return TaskState.READY.equals(getState());
    }

    /**
     * Sets this task's state to {@link Task.TaskState#CANCELLED cancelled} state and notify related listeners.
     */
	protected final void markCancelled() {
        setState(TaskState.CANCELLED);
    }

    /**
     * Sets this task's state to {@link Task.TaskState#COMPLETED completed} state and notify related listeners.
     */
	protected final void markCompleted(R result) {
		Log.d(TAG, "Task completed: " + result);

		synchronized (getStateLock()) {
			// Assigned under the lock before COMPLETED is set, so get() and onTaskCompleted see
			// the result.
			m_result = result;
        setState(TaskState.COMPLETED);
        }
    }

    /**
     * Sets this task's state to {@link Task.TaskState#FAILED failed} state and notify related listeners.
     */
	protected final void markFailed(Throwable error) {
		// Moves to FAILED. From COMPLETED or CANCELLED this throws TaskIllegalStateException.
		setError(error);
    }

	/**
	 * Default implementation of this method returns {@code true}.
	 *
	 * Implementations can release state-repairs for transition to {@link Task.TaskState#CANCELLED cancelled} state or use {@link #markCancelled()} to set state explicitly.
	 *
	 *
	 * @return Returning {@code true} from this method sets this task's state to {@link Task.TaskState#CANCELLED cancelled} state automatically.
	 */
	protected boolean onCancel() {
		return true;
	}

    /**
     * Actual task method which executes corresponding job. In case of an exception thrown from this method state of this task will change to {@link Task.TaskState#FAILED failed} automatically.
     * @return Result of this task's execution
     * @throws TaskFailedException The exception that occurred while this task has been executing.
     */
    public abstract R onExecute() throws TaskFailedException;

	/**
	 * Throws {@link TaskIllegalStateException}
	 */
	@Override
	protected void onInvalidStateTransition(TaskState oldState, TaskState newState) {
    	// Because this always throws, setState here never returns false for a rejected transition.
    	throw new TaskIllegalStateException(oldState, newState);
    }

	@Override
	protected void onStateChanged(final TaskState oldState, final TaskState newState) {
		// Replaces the base implementation, so its debug log is not written. Each listener gets
		// onStateChanged, then one task-specific callback.
		fireEvent(new TaskEvent() {
			@Override
			public void fireEvent(TaskListener<T, R> listener) {
				listener.onStateChanged(getThis(), oldState, newState);

				switch (newState) {
					case EXECUTING:
						listener.onTaskExecuting(getThis());
						break;
					case COMPLETED:
						// m_result is read when the listener is invoked, not when the event is
						// built.
						listener.onTaskCompleted(getThis(), m_result);
						break;
					case FAILED:
						listener.onTaskFailed(getThis(), getError());
						break;
					case CANCELLING:
						listener.onTaskCancelling(getThis());
						break;
					case CANCELLED:
						listener.onTaskCancelled(getThis());
						break;
					default:
						break;
				}
			}
		}, oldState, newState, m_result, getError());
	}

    /**
     * Calls {@link #execute()} synchronously, if {@link #execute()} method throws and exception it will be wrapped in a {@link RuntimeException}.
     *
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
			Log.e(TAG, "Exception was thrown while executing \"" + m_name + "\" task.", e);
            throw e;
        } catch (TaskFailedException e) {
			Log.e(TAG, "Exception was thrown while executing \"" + m_name + "\" task.", e);
            // run() cannot throw checked exceptions, so TaskFailedException is wrapped.
            throw new RuntimeException(e);
        }
    }

	public final void setPriority(TaskPriority priority) {
		Preconditions.checkNotNull(priority, "priority");

		synchronized (m_prioritySync) {
			// Setting an equal priority is a no-op and fires no event.
			if (!m_priority.equals(priority)) {
				if (!m_priorityFrozen) {
					TaskPriority oldPriority = m_priority;
					m_priority = priority;

					// Listeners are notified while m_prioritySync is held.
					onPriorityChanged(oldPriority, m_priority);
				} else {
					String msg = String.format(
							"Task \"%s\" was requested to change its priority to %s but this will not have effect " +
							"because task's priority is frozen at %s", m_name, priority.toString(), m_priority.toString());
					Log.w(TAG, msg);
				}
			}
		}
	}

    @Override
	protected boolean setState(TaskState transition) {
		synchronized (getStateLock()) {
			// Shortcuts pass through the intermediate state, so listeners still see every step.
			// Example: markFailed on a READY task fires READY -> EXECUTING, then EXECUTING ->
			// FAILED.
			if (TaskState.READY.equals(getState()) && TaskState.COMPLETED.equals(transition)) {
				super.setState(TaskState.EXECUTING);
				return super.setState(TaskState.COMPLETED);
			} else if (TaskState.READY.equals(getState()) && TaskState.FAILED.equals(transition)) {
				super.setState(TaskState.EXECUTING);
				return super.setState(TaskState.FAILED);
			} else if (TaskState.READY.equals(getState()) && TaskState.CANCELLED.equals(transition)) {
				super.setState(TaskState.CANCELLING);
				return super.setState(TaskState.CANCELLED);
			} else if (TaskState.EXECUTING.equals(getState()) && TaskState.CANCELLED.equals(transition)) {
				super.setState(TaskState.CANCELLING);
				return super.setState(TaskState.CANCELLED);
			} else {
				return super.setState(transition);
            }
        }
    }

    @Override
    public String toString() {
		final Enum<?> state = getState();
		// The state is never null; the constructor sets READY.
		return "[Task \"" + m_name + "\", " + state.name() + ", " + m_priority.toString() + "]";
    }
}
