/*
 * Runs one update step as a small state machine over UpdaterState and broadcasts every transition
 * to listeners. update moves IDLE to UPDATING, runs the subclass's onUpdate, then returns to IDLE,
 * or stores the exception and moves to FAILED. A ThreadCancelledException passes through CANCELLED
 * back to IDLE. COMPLETED, reached through markCompleted, is terminal: setState ignores every
 * later change, so update then returns at once. State and error are guarded by the instance
 * monitor.
 */
package com.fenleren.android.conferencing.polling;

import com.fenleren.android.common.events.Event;
import com.fenleren.android.common.events.EventSource;
import com.fenleren.android.common.exceptions.ThreadCancelledException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

/**
 * AbstractUpdater class.
 * 
 * @param <L>
 *            - listener type
 */
public abstract class AbstractUpdater<L extends UpdaterListener> extends EventSource<L> implements Updater {

	Throwable m_error = null;
	UpdaterState m_state = UpdaterState.IDLE;
	
	/**
	 * Every transition fires onUpdaterStateChanged first, then one state-specific callback chosen
	 * by the new state. m_error is read from the field when the event runs, so FAILED listeners
	 * see the error setError stored just before.
	 */
	private void onStateChanged(final Updater.UpdaterState oldState, final UpdaterState newState) {
		fireEvent(new Event<L>() {
			public Class<L> getListenerClass() {
				return AbstractUpdater.this.getListenerClass();
			}
			
			public void fireEvent(L l) {
				AbstractUpdater<L> updater = AbstractUpdater.this;
				l.onUpdaterStateChanged(updater, oldState, newState, m_error);
				switch (newState) {
				case IDLE:
					l.onUpdaterIdle(updater, oldState);
					break;
				case UPDATING:
					l.onUpdaterUpdating(updater, oldState);
					break;
				case CANCELLED:
					l.onUpdaterCancelled(updater, oldState);
					break;
				case FAILED:
					l.onUpdaterFailed(updater, oldState, m_error);
					break;
				case COMPLETED:
					l.onUpdaterCompleted(updater, oldState);
					break;
				}
			}
		}, oldState, newState, m_error);
	}

	/**
	 * Sets updater error.
	 * 
	 * @param error
	 *            - updater error.
	 */
	private void setError(Throwable error) {
		synchronized (this) {
			// The error is stored before the transition so the FAILED notification can report it.
			this.m_error = error;
			setState(UpdaterState.FAILED);
		}
	}

	/**
	 * Sets updater state.
	 * 
	 * @param newState
	 *            - new updater state.
	 * @return - old updater state.
	 */
	private UpdaterState setState(UpdaterState newState) {
		UpdaterState oldState;
		synchronized (this) {
			// COMPLETED is sticky: no transition and no event happen, and the caller gets
			// COMPLETED back instead of a prior state.
			if (this.m_state == UpdaterState.COMPLETED) {
				return this.m_state;
			}
			oldState = this.m_state;
			this.m_state = newState;
		}

		// Listeners are notified after this method's own lock is released, though callers already
		// inside a synchronized block still hold the monitor.
		onStateChanged(oldState, newState);
		return oldState;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Updater#clearError()
	 */
	@Override
	public Throwable clearError() {
		synchronized (this) {
			UpdaterState state = getState();
			// Only FAILED is reset. For example, FAILED with error E returns E, sets IDLE and
			// fires the IDLE callbacks. Any other state returns null and changes nothing.
			if (state.equals(UpdaterState.FAILED)) {
				Throwable ex = this.m_error;
				this.m_error = null;
				setState(UpdaterState.IDLE);
				return ex;
			}
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Updater#getError()
	 */
	@Override
	public Throwable getError() {
		synchronized (this) {
			return this.m_error;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EventSource#getListenerClass()
	 */
	@Override
	protected abstract Class<L> getListenerClass();

	/*
	 * (non-Javadoc)
	 * 
	 * @see Updater#getState()
	 */
	@Override
	public UpdaterState getState() {
		synchronized (this) {
			return this.m_state;
		}
	}

	public boolean isCancelled() {
		UpdaterState state = getState();
		return state.equals(UpdaterState.CANCELLED);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Updater#isCompletable()
	 */
	@Override
	public abstract boolean isCompletable();

	public boolean isCompleted() {
		UpdaterState state = getState();
		return state.equals(UpdaterState.COMPLETED);
	}

	public boolean isFailed() {
		UpdaterState state = getState();
		return state.equals(UpdaterState.FAILED);
	}

	public boolean isIdle() {
		UpdaterState state = getState();
		return state.equals(UpdaterState.IDLE);
	}

	public boolean isUpdating() {
		UpdaterState state = getState();
		return state.equals(UpdaterState.UPDATING);
	}

	/**
	 * Marks updater as completed.
	 */
	protected void markCompleted() {
		// After this, update becomes a no-op, because the state can no longer return to IDLE.
		setState(UpdaterState.COMPLETED);
	}
	
	/**
	 * Performs one iteration of update of underlying data.
	 * 
	 * @throws WebServiceException
	 *             - if web service exception is occured.
	 * @throws ThreadCancelledException
	 *             - if thread cancelling exception is occured.
	 */
	protected abstract void onUpdate() throws WebServiceException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see Updater#update()
	 */
	@Override
	public void update() throws WebServiceException {
		Throwable failureReason = null;
		UpdaterState newState = null;
		synchronized (this) {
			// Clearing a previous failure first lets a FAILED updater run again. Doing the check
			// and the UPDATING transition under one lock stops two concurrent callers from both
			// starting onUpdate.
			clearError();
			if (!isIdle()) {
				// Returns silently when the state is UPDATING, CANCELLED or COMPLETED.
				return;
			}
			setState(UpdaterState.UPDATING);
		}

		try {
			// onUpdate runs without holding the monitor, so getState callers are not blocked while
			// it works.
			onUpdate();
			newState = UpdaterState.IDLE;
		} catch (WebServiceException ex) {
			failureReason = ex;
			throw ex;
		} catch (ThreadCancelledException ex) {
			// Cancellation yields two events: CANCELLED here, then IDLE from the finally block, so
			// the updater can run again.
			setState(UpdaterState.CANCELLED);
			newState = UpdaterState.IDLE;
			throw ex;
		} catch (RuntimeException ex) {
			failureReason = ex;
			throw ex;
		} finally {
			// On a normal return newState is IDLE and there is no failure, so the state goes from
			// UPDATING to IDLE, or stays COMPLETED if onUpdate called markCompleted. A
			// WebServiceException or RuntimeException leaves newState null, so the state becomes
			// FAILED while the exception still propagates.
			if (failureReason == null && newState != null) {
				setState(newState);
			} else {
				setError(failureReason);
			}
		}
	}

}
