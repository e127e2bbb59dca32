package com.fenleren.android.common.state;

import android.util.Log;

import com.fenleren.android.common.events.Event;
import com.fenleren.android.common.events.EventSource;
import com.fenleren.android.common.utils.Pair;
import com.fenleren.android.common.utils.Tags;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * This abstract class defines a state-machine behavior for derived operations. This class autmatically notifies
 * registered listeners about state change events by calling below methods:
 *
 * <ul>
 * <li>{@link #onStateChanged(Enum, Enum)} method is called by supplying old state as {@code oldState} and new state
 * as {@code newState}
 * <li>then, listeners are notified by generating an event from {@link StateMachineEvent} class.
 * <ul>
 *
 * Additionally, to prevent illegal state transitions, a valid set of state transition must be supplied to subclasses of
 * this class to be checked on {@link #setState(Enum)} method. With the help of {@link #setState(Enum)} you can guarantee
 * that orderly events will be generated according to the specified valid transition.
 *
 * <ul>
 * <li>{@link #onValidStateTransition(Enum, Enum)} - Inherited implementations can override this method to impose
 * any kind of behavior when a state transition is going to take place successfully. This method is called right
 * after listeners are notified.
 * <li>{@link #onInvalidStateTransition(Enum, Enum)} - When an invalid state transition request detected this method is
 * called once and immediately returns. By default {@link IllegalStateException} is thrown if a transition is not
 * allowed by the specified set of valid transition objects supplied by derived classes.
 * <ul>
 *
 * <p>
 * This state machine can be used concurrently. Derived class should change its state from only one thread.
 * </p>
 *
 *
 * @param <M>
 *            Type of the state machine object which generates events
 * @param <S>
 *            State enum type for this state machine
 * @param <L>
 *            State change event listener type for this state machine
 */
public abstract class StateMachine<M extends StateMachine<M, S, L>, S extends Enum<S>, L extends StateMachineListener<M, S, L>>
        extends EventSource<L> {

    private static final String TAG = Tags.getTag(StateMachine.class);

    /**
     * One monitor guards m_state and m_error. It is also the wait/notify object for waitStates.
     */
    private final Object m_stateLock = new Object();
    private S m_state = null;
    private Throwable m_error;
    private final S m_initialStateValue;
    private final S m_errorStateValue;

    private final Set<StateTransition<S>> m_validTransitions;

    /**
     * Creates a new {@link StateMachine} with given values.
     *
     * @param initial
     *            Initial state value of this state machine object.
     * @param failed
     *            State value which can also be called as final state value. This value is also used to recover from
     *            exceptional states.
     * @param transitions
     *            Set of transition which are valid
     */
    public StateMachine(S initial, S failed, Set<? extends StateTransition<S>> transitions) {
        m_initialStateValue = initial;
        m_errorStateValue = failed;
        // The set is copied, so later changes to the caller's set do not affect validation.
        // Lookups rely on StateTransition equality inherited from Pair.
        m_validTransitions = new HashSet<StateTransition<S>>(transitions);
        // The initial state is only a starting point; any move away from it must still be in the
        // valid set.
        m_state = m_initialStateValue;
    }

    /**
     * Clears the current error variable (so {@link #setError(Throwable)} method can be called once more to set a new error value) and
     * set state to {@code initial} state value.
     * @return Error object cleared by this method
     */
    protected Throwable clearError() {
        synchronized (m_stateLock) {
            final Throwable error = m_error;
            m_error = null;

            // Leaving the error state needs a valid failed -> initial transition. Otherwise
            // onInvalidStateTransition is called.
            if (m_errorStateValue.equals(m_state))
                setState(m_initialStateValue);

            return error;
        }
    }

    /**
     * Returns the last error object associated with this state machine object. State machine's state must be equal to
     * {@code error} state value to ensure that this method returns the last error occurred.
     *
     * @return Error, if there is one defined
     */
    public Throwable getError() {
        synchronized (m_stateLock) {
            return m_error;
        }
    }

    /**
     * Returns the current state value.
     */
    public S getState() {
        synchronized (m_stateLock) {
            return m_state;
        }
    }

    /**
     * Returns the mutex object used for synchronizing state operations. Please note that it is strongly recomended that
     * you do not synchronize externally with this mutex since it may cause deadlocks but you can use
     * Object.wait/Object.notification methods on this instance to deal with state changes.
     *
     */
    protected Object getStateLock() {
        return m_stateLock;
    }

    /**
     * Returns this object
     */
    protected abstract M getThis();

    /**
     * Default implementation of this method throws an instance of {@link IllegalStateException}. If an invalid state
     * transition requested this method is called with the name of old state and new state arguments.
     *
     * If you override this method and do not throw an {@link Exception} make sure that you returned the control
     * immediately.
     *
     * Please note that this method is called when state-machine is locked with {@link #getStateLock()} method. So,
     * make sure you returned the control immediately in this method, it is advised not to call any external method.
     *
     * @param oldState
     *            Old state value which was set before {@code newState}
     * @param newState
     *            New state value which was requested to become current state
     */
    protected void onInvalidStateTransition(S oldState, S newState) {
        throw new IllegalStateException(String.format("Illegal state transition: %s -> %s", oldState.name(), newState.name()));
    }

    /**
     * This method is called when state-machine has a state change so that state-machine is ready to generate an
     * event to listeners. You can override this method and add your custom behavior immediately before an
     * event notified to listeners.
     *
     * Please note that this method is called when state-machine is locked with {@link #getStateLock()} method. So,
     * make sure you returned the control immediately in this method, it is advised not to call any external method.
     */
    protected void onStateChanged(final S oldState, final S newState) {
        Log.d(TAG, String.format("%s state changed: %s -> %s", this.getClass().getSimpleName(), oldState, newState));

        // Called from setState while m_stateLock is held. The event also carries the current
        // error.
        fireEvent(new StateMachineEvent() {
            @Override
            public void fireEvent(L listener) {
                listener.onStateChanged(getThis(), oldState, newState);
            }
        }, oldState, newState, m_error);
    }

    /**
     * This method is called when a valid state transition completed and new state is ready for use i.e. listeners are
     * either notified with the new state or ready to pop up. Default implementation of this method does nothing. You
     * can override this method to propagate state change to other mediums or update things on the basis of state value.
     *
     * This method is not called if {@code new state} does not passed state validation step (i.e.
     * {@link #setState(Enum)} failed to set new state) or error occurred before this method call.
     *
     * Please note that this method is called when state-machine is locked with {@link #getStateLock()} method. So,
     * make sure you returned the control immediately in this method, it is advised not to call any external method.
     *
     * @param oldState
     *            Old state value which was set before {@code newState}
     * @param newState
     *            New state value which is set to become current state
     */
    protected void onValidStateTransition(S oldState, S newState) {
    }

    /**
     * This method transits state machine to {@code error state} value and also updates {@link #getError()} properly. If
     * this method is called from unexpected context it will cause a bad state which will also require you to adjust
     * other components according to this one. So, you don't want to call this method unless you really want to make sure
     * that this state machine object faced up an exceptional scenario.
     *
     * If {@link #getState()} is set by calling this method {@link #getError()} is guaranteed to be non-{@code null}.
     *
     * @param exception
     *            Exception object for this exceptional situation, must not be {@code null}
     */
    protected void setError(Throwable exception) {
        synchronized (m_stateLock) {
            Log.e(TAG, String.format("Transiting to ERROR state."), exception);
            // The error is stored before the state change, so listeners notified during setState
            // see it through getError.
            m_error = exception;
            // If the machine is already in the error state, this is a self-transition. m_error is
            // replaced but no event fires.
            setState(m_errorStateValue);
        }
    }

    /**
     * Sets current state of this state machine to given parameter if this state is considered valid. To prevent calling
     * this method concurrently use synchronized code block with {@link #getStateLock()}.
     *
     * @param newState
     *            State value which will attempted to become current state
     * @return {@code false} if new state is not valid and state was not set
     */
    protected boolean setState(S newState) {
        synchronized (m_stateLock) {
            // self transiton
            if (m_state.equals(newState))
                return true;

            final S oldState = m_state;
            final StateTransition<S> transition = new StateTransition<S>(m_state, newState);

            if (m_validTransitions.contains(transition)) {
                m_state = newState;

                // Order: listeners first, then waiters are woken, then onValidStateTransition.
                onStateChanged(oldState, newState);
                // Woken waitStates callers re-check the state only after this thread leaves the
                // synchronized block.
                m_stateLock.notifyAll();
                onValidStateTransition(oldState, newState);

                return true;
            }

            // The default implementation throws, so false is returned only when a subclass
            // overrides it without throwing.
            onInvalidStateTransition(oldState, newState);
            return false;
        }
    }

    /**
     * Waits current thread until this object's state equals one of given {@code states} or given {@code timeout}
     * expires.
     *
     * @param timeout
     *            Time in milliseconds to wait for {@code states}, {@code 0} waits without a time limit
     * @param states
     *            States to wait for
     *
     * @return Current state
     * @throws TimeoutException Thrown if given {@code timeout} is expired and state is not equal to one of given states
     * @throws InterruptedException
     *             Thrown if current thread is interrupted while waiting for the state change
     */
    public S waitStates(long timeout, S... states) throws TimeoutException, InterruptedException {
        // Expiry is fixed once, so wakeups do not extend the total wait. Example: timeout 500 at
        // t=1000 gives expiry 1500; woken at 1300, the next wait is 200.
        long expiry = System.currentTimeMillis() + timeout;

        synchronized (m_stateLock) {
            for (;;) {
                // States are checked in argument order. An empty array never matches.
                for (S iter : states) {
                    if (iter.equals(m_state))
                        return iter;
                }

                long timeToWait = expiry - System.currentTimeMillis();
                // wait(0) waits with no time limit, until notified.
                if (timeout == 0) {
                    timeToWait = 0;
                } else if (timeToWait <= 0) {
                    // Example message part: "[COMPLETED, FAILED, ]".
                    String stateString = "[";
                    for (int i = 0, len = states.length; i < len; i++) {
                        stateString += states[i].name() + ", ";
                    }
                    stateString += "]";
                    throw new TimeoutException(String.format("Current state \"%s\", expected states \"%s\"", m_state,
                            stateString));
                }

                // wait releases m_stateLock, so setState can run on other threads meanwhile.
                m_stateLock.wait(timeToWait);
            }
        }
    }

    /**
     * Derived classes must implement this abstract class and create fireEvent methods so that subclasses of this one
     * can generate event to notify its state changes to listeners.
     */
    protected abstract class StateMachineEvent implements Event<L> {
        /**
         * Inner class, so every event reports the owning machine's listener class.
         */
        @Override
        public Class<L> getListenerClass() {
            return StateMachine.this.getListenerClass();
        }
    }

    /**
     * Equality and hash come from Pair, which the valid-transition set lookup depends on.
     */
    protected static class StateTransition<T extends Enum<T>> extends Pair<T, T> {

        public StateTransition(T from, T to) {
            super(from, to);
        }

    }

}
