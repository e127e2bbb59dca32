package com.fenleren.android.common.observable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This class implements the Observable instance of the
 * Observer design pattern. In this implementation, we use a strong reference to
 * the observer. That means, observable class can cause memory leaks if
 * observers are not removed from the list of observers explicitly (e.g. by
 * calling {@link #removeObserver(Observer)}.
 *
 */
public class Observable {
    /**
     * Keys rely on the observer's equals/hashCode. Each value holds that observer's skip flag and
     * the mutex used during its notification.
     */
    final ConcurrentMap<Observer, ObserverState> m_observers = new ConcurrentHashMap<>();

    public Observable() {
    }

    /**
     * Add an observer to the list of observers. If given observer is already an
     * observer it will not be added as duplicate.
     *
     * @param observer
     *            Observer object to be notified at updates
     * @return {@code true} if given observer is added to the list. {@code false}
     *         is returned if there is already a registered observer object for
     *         this instance prior to this addition.
     */
    public boolean addObserver(Observer observer) {
        final ObserverState state = new ObserverState();
        // putIfAbsent makes check-and-add one atomic step. A duplicate keeps its existing state
        // and returns false.
        return m_observers.putIfAbsent(observer, state) == null;
    }

    /**
     * Clear all observers, none of the currently registered observers will be
     * notified once this method is returned.
     */
    public void clearObservers() {
        // Removing while iterating a ConcurrentHashMap key set does not throw
        // ConcurrentModificationException.
        for (Observer observer : m_observers.keySet()) {
            removeObserver(observer, false);
        }
    }

    /**
     * Returns whether given observer is added as an observer to this
     * observable or not.
     *
     * @param observer
     *            Observer object to be checked against
     * @return {@code true} if there is a registered observer instance,
     *         {@code false otherwise}
     */
    public boolean hasObserver(Observer observer) {
        return m_observers.containsKey(observer);
    }

    /**
     * Notifies all registered observers.
     */
    protected void notifyObservers(final ObserverArguments args) {
        // The iteration is weakly consistent. Observers added or removed while it runs may or may
        // not be visited.
        for (Map.Entry<Observer, ObserverState> pair : m_observers.entrySet()) {
            ObserverState state = pair.getValue();

            // update runs while this observer's mutex is held, so a synchronous removeObserver
            // blocks until the call returns. Removing itself from inside update on the same thread
            // re-enters the monitor, which Java allows.
            synchronized (state.m_skipMutex) {
                if (!state.m_skip) {
                    pair.getKey().update(args);
                }
            }
        }
    }

    /**
     * Synchronously remove given observer instance from the list of registered
     * observers.
     *
     * @param observer
     *            The observer instance to be removed
     * @return {@code true} if given observer is removed, {@code false} otherwise
     */
    public boolean removeObserver(Observer observer) {
        return removeObserver(observer, true);
    }

    /**
     * Remove given observer instance from the list of observers.
     *
     * @param observer
     *            The observer instance to be removed
     * @param synchronous
     *            If {@code true} this method waits until any ongoing
     *            notification of the given observer has finished, otherwise
     *            the observer is only marked to be skipped.
     * @return {@code true} if given observer is removed, {@code false} otherwise
     */
    public boolean removeObserver(Observer observer, boolean synchronous) {
        // Removing the entry first stops later notifications from finding it. The skip flag covers
        // a notification that already holds the entry.
        ObserverState state = m_observers.remove(observer);
        if (state == null)
            return false;

        // This waits on the same mutex notifyObservers holds while calling update.
        if (synchronous)
            synchronized (state.m_skipMutex) {
                state.m_skip = true;
            }
        else
            state.m_skip = true;

        return true;
    }

    private static class ObserverState {
        volatile Boolean m_skip = false;
        Object m_skipMutex = new Object();
    }
}
