package com.fenleren.android.common.events;

import com.fenleren.android.common.observable.Observer;
import com.fenleren.android.common.observable.ObserverArguments;

/**
 * This is an adapter allowing to use generic {@link Observer} object to notify {@link EventListener}.
 * 
 */
public class EventDispatcher<L extends EventListener> implements Observer {

	private final L m_listener;

	public EventDispatcher(L listener) {
		m_listener = listener;
	}

	public L getListener() {
		return m_listener;
	}

	@Override
	public void update(ObserverArguments args) {
		// Plain ObserverArguments carry no Event. They are reported to the listener as unknown
		// rather than dropped.
		if (args instanceof EventArguments) {
			((EventArguments)args).fireEvent(m_listener);
		} else {
			m_listener.onUnknownEvent(args);
		}
	}
}
