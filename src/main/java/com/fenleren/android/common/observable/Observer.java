package com.fenleren.android.common.observable;

/**
 * An observer must attach itself to an observable instance using
 * {@link Observable#addObserver(Observer)} method. Observer instance can be
 * removed from the list of observers by calling
 * {@link Observable#removeObserver(Observer)}.
 *
 */
public interface Observer {

    /**
     * Observers are updated through this method.
     *
     * @param observableArguments
     *            The observable that invoked this update and the arguments that
     *            passed through
     */
    public abstract void update(ObserverArguments observableArguments);

}
