package com.fenleren.android.common.events;

import com.fenleren.android.common.observable.ObserverArguments;

/**
 * A base interface that event listener interfaces should extend to work with {@link EventSource} object.
 * 
 */
public interface EventListener {

	/**
	 * Receives arguments without an event, or with an event meant for another listener type.
	 */
	void onUnknownEvent(ObserverArguments args);
}
