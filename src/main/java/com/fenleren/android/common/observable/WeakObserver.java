package com.fenleren.android.common.observable;

import java.lang.ref.WeakReference;

/**
 * This class implements {@link Observer} interface by delegating calls to {@link #update(ObserverArguments)} method
 * to a weak-referenced observer instance. If the observer instance is garbage-collected by the runtime this
 * observer removes itself from the list of observers.
 */
public class WeakObserver implements Observer {
    final WeakReference<Observer> m_observer;

    /**
     * Creates a new instance of {@link WeakObserver} class with given observer instance
     *
     * @param observer
     *            An observer instance
     */
    public WeakObserver(Observer observer) {
        m_observer = new WeakReference<Observer>(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(ObserverArguments observableArguments) {
        Observer observer = m_observer.get();
        if (observer != null) {
            observer.update(observableArguments);
        } else {
            // The update that found the referent gone is dropped. Removal works only if this
            // WeakObserver instance itself is the registered observer. The removal is synchronous,
            // and the notifying thread already holds this observer's mutex, so the lock is simply
            // re-entered.
            observableArguments.getSource().removeObserver(this);
        }
    }
}
