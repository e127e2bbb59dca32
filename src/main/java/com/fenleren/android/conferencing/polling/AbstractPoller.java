package com.fenleren.android.conferencing.polling;

import com.fenleren.android.common.events.Event;
import com.fenleren.android.common.events.EventSource;
import com.fenleren.android.common.exceptions.ThreadCancelledException;
import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.concurrent.TimeUnit;

/**
 * Abstract class for {@link Poller} implementations.
 *
 * @param <L>
 *            - listener type
 */
public abstract class AbstractPoller<L extends PollerListener> extends EventSource<L> implements Poller {
  
  /**
   * Guarded by this. setError writes it together with the FAILED state, and clearError nulls it
   * when leaving FAILED.
   */
  Throwable m_error = null;
  /**
   * Every transition goes through setState. COMPLETED is terminal.
   */
  Poller.PollerState m_state = Poller.PollerState.IDLE;
  final Updater m_updater;

  /**
   * Constructs abstract poller instance with the specified updater.
   *
   * @param updater
   *            - underlying {@link Updater}.
   */
  protected AbstractPoller(Updater updater) {
    Preconditions.checkNotNull(updater, "updater");
    this.m_updater = updater;
  }

  /**
   * onPollerStateChanged is always called before the callback for the new state. The error handed
   * over is m_error at the moment the event fires.
   */
  private void onStateChanged(final Poller.PollerState oldState, final Poller.PollerState newState) {
    fireEvent(new Event<L>() {
      public Class<L> getListenerClass() {
        return AbstractPoller.this.getListenerClass();
      }

      public void fireEvent(L listener) {
        AbstractPoller<L> poller = AbstractPoller.this;
        listener.onPollerStateChanged(poller, oldState, newState, m_error);
        switch (newState) {
        case IDLE:
          listener.onPollerIdle(poller, oldState);
          break;
        case POLLING:
          listener.onPollerUpdating(poller, oldState);
          break;
        case CANCELLING:
          listener.onPollerCancelling(poller, oldState);
          break;
        case FAILED:
          listener.onPollerFailed(poller, oldState, m_error);
          break;
        case COMPLETED:
          listener.onPollerCompleted(poller, oldState);
          break;
        }
      }
    }, oldState, newState, this.m_error);
  }

  /*
   * (non-Javadoc)
   * @see Poller#cancel()
   */
  public void cancel() {
    // Only a running poll can be cancelled. onCancel runs after CANCELLING is set, so a woken loop
    // sees the flag.
    synchronized (this) {
      Poller.PollerState state = getState();
      if (state.equals(Poller.PollerState.POLLING)) {
        setState(Poller.PollerState.CANCELLING);
        onCancel();
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see Poller#clearError()
   */
  public Throwable clearError() {
    // Only FAILED is reset, to IDLE. The error is nulled before the IDLE event fires, so listeners
    // see no error. Any other state returns null.
    synchronized (this) {
      Poller.PollerState state = getState();
      if (state.equals(Poller.PollerState.FAILED)) {
        Throwable ex = this.m_error;
        this.m_error = null;
        setState(Poller.PollerState.IDLE);
        return ex;
      }
      return null;
    }
  }

  /*
   * (non-Javadoc)
   * @see Poller#getError()
   */
  public Throwable getError() {
    synchronized (this) {
      return this.m_error;
    }
  }

  /*
   * (non-Javadoc)
   * @see EventSource#getListenerClass()
   */
  protected abstract Class<L> getListenerClass();

  /*
   * (non-Javadoc)
   * @see Poller#getState()
   */
  public Poller.PollerState getState() {
    synchronized (this) {
      return this.m_state;
    }
  }

  /*
   * (non-Javadoc)
   * @see Poller#getUpdater()
   */
  public Updater getUpdater() {
    return this.m_updater;
  }

  public boolean isCancelling() {
    Poller.PollerState state = getState();
    return state.equals(Poller.PollerState.CANCELLING);
  }

  /*
   * (non-Javadoc)
   * @see Poller#isCompletable()
   */
  public boolean isCompletable() {
    return getUpdater().isCompletable();
  }

  public boolean isCompleted() {
    Poller.PollerState state = getState();
    return state.equals(Poller.PollerState.COMPLETED);
  }

  public boolean isFailed() {
    Poller.PollerState state = getState();
    return state.equals(Poller.PollerState.FAILED);
  }

  public boolean isIdle() {
    Poller.PollerState state = getState();
    return state.equals(Poller.PollerState.IDLE);
  }

  public boolean isPolling() {
    Poller.PollerState state = getState();
    return state.equals(Poller.PollerState.POLLING);
  }

  /**
   * Returns true if underlying {@link Updater} is completed.
   *
   * @return - true if underlying {@link Updater} is completed.
   */
  protected boolean isUpdaterCompleted() {
    Updater updater = this.getUpdater();
    Updater.UpdaterState updaterState = updater.getState();
    return updaterState.equals(Updater.UpdaterState.COMPLETED);
  }

  /**
   * Cancels polling. This method is called when poll operation is signalled to cancel.
   */
  protected void onCancel() {
  	// This method should be overridden by the derived classes.
  }

  /**
   * Performs actual polling operation.
   *
   * @param waitTime
   *            - time duration that specifies how long to wait before each call to underlying updater.
   * @param waitUnit
   *            - time unit that specifies unit for time duration that is specified with waitTime parameter.
   * @param totalTime
   *            - time duration that specifies how long individual updates are allowed to poll.
   * @param totalUnit
   *            - time unit that specifies unit for time duration that is specified with totalTime parameter.
   * @return <code>true</code> if this poller execution completed normally OR <code>false</code> if this poller
   *         execution failed.
   *         <p>
   *         <b>Note:</b> This method should return <code>true</code> even if poller execution is interrupted with
   *         cancellation. When {@link Poller#cancel()} method is called implementation gracefully shuts down its
   *         execution and sets its state to {@link Poller.PollerState#IDLE}. Do not set poller state to
   *         {@link Poller.PollerState#CANCELLED} in case of canellation.
   * @throws WebServiceException
   *             - if web service exception is occured.
   */
  protected abstract boolean onPoll(long waitTime, TimeUnit waitUnit, long totalTime, TimeUnit totalUnit)
      throws WebServiceException;

  /*
   * (non-Javadoc)
   * @see Poller#poll(long, TimeUnit, long, TimeUnit)
   */
  public void poll(long waitTime, TimeUnit waitUnit, long totalTime, TimeUnit totalUnit) throws WebServiceException {
    Throwable failureReason = null;
    Poller.PollerState newState = null;
    boolean handled = true;
    // Clearing first lets a failed poller be restarted. Any other non-idle state makes this call a
    // no-op. Switching to POLLING under the lock keeps two callers from polling at once.
    synchronized (this) {
      clearError();
      if (!isIdle()) {
        return;
      }
      setState(Poller.PollerState.POLLING);
    }

    try {
      handled = onPoll(waitTime, waitUnit, totalTime, totalUnit);
      newState = Poller.PollerState.IDLE;
    } catch (WebServiceException ex) {
      failureReason = ex;
      throw ex;
    } catch (ThreadCancelledException ex) {
      setState(Poller.PollerState.CANCELLING);
      newState = Poller.PollerState.IDLE;
      throw ex;
    } catch (RuntimeException ex) {
      failureReason = ex;
      throw ex;
    } finally {
      // When onPoll returns false, no state change is made here.
      if (handled) {
        if (failureReason == null && newState != null) {
          Updater updater = m_updater;
          Updater.UpdaterState updaterState = updater.getState();
          // A normal finish is upgraded when the updater has completed, e.g. POLLING -> COMPLETED
          // instead of POLLING -> IDLE.
          if (newState.equals(Poller.PollerState.IDLE) && updaterState.equals(Updater.UpdaterState.COMPLETED)) {
            newState = Poller.PollerState.COMPLETED;
          }
          setState(newState);
        } else {
          // Reached on WebServiceException or RuntimeException. The poller becomes FAILED with
          // that cause while the exception keeps propagating.
          setError(failureReason);
        }
      }
    }
  }
  
  /**
   * Sets poller error.
   *
   * @param error
   *            - poller error.
   */
  protected void setError(Throwable error) {
    synchronized (this) {
      this.m_error = error;
      setState(Poller.PollerState.FAILED);
    }
  }

  /**
   * Sets poller state.
   *
   * @param newState
   *            - new poller state.
   * @return - old poller state.
   */
  protected Poller.PollerState setState(Poller.PollerState newState) {
    PollerState oldState;
    synchronized (this) {
      // Once COMPLETED, later calls change nothing and fire no event. They return COMPLETED.
      if (this.m_state == Poller.PollerState.COMPLETED) {
        return this.m_state;
      }
      oldState = this.m_state;
      this.m_state = newState;
    }

    // Fired outside this block. When the caller already holds the monitor (setError, clearError,
    // cancel), listeners still run with it held.
    onStateChanged(oldState, newState);
    return oldState;
  }
}
