package com.fenleren.android.common.events;

/**
 * An event that can be fired on an {@link EventListener}. Each implementation of this interface provides information
 * about the event listener type it could be sent to.
 * 
 */
public interface Event<L extends EventListener> {

	/**
	 * EventArguments calls this only when the listener is assignable to getListenerClass().
	 */
	void fireEvent(L listener);

	Class<L> getListenerClass();
}
