/*
 * Turns a listener into an observer by building an EventDispatcher for it once in the constructor.
 * Every update call is then forwarded to that dispatcher. The dispatcher decides whether the
 * listener gets the typed event or an unknown-event callback.
 */
package com.fenleren.android.common.events;

import com.fenleren.android.common.observable.Observer;
import com.fenleren.android.common.observable.ObserverArguments;

/**
 * An {@link Observer} that forwards updates to an {@link EventListener} through an {@link EventDispatcher}.
 * 
 */
public class Observer2ListenerAdapter<L extends EventListener> implements Observer {

	private final EventDispatcher<L> m_dispatcher;
	private final L m_listener;

	public Observer2ListenerAdapter(L listener) {
		m_listener = listener;
		m_dispatcher = new EventDispatcher<L>(m_listener);
	}

	public EventDispatcher<L> getDispatcher() {
		return m_dispatcher;
	}

	public L getListener() {
		return m_listener;
	}

	@Override
	public void update(ObserverArguments args) {
		m_dispatcher.update(args);
	}
}
