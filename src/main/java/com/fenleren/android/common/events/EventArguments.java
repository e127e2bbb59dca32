/*
 * Carries an event, its source and its arguments through the observer mechanism. fireEvent checks
 * that the receiving listener's type matches the event before calling the event. Any mismatch is
 * reported to the listener as an unknown event.
 */
package com.fenleren.android.common.events;

import com.fenleren.android.common.annotations.Immutable;
import com.fenleren.android.common.observable.ObserverArguments;

/**
 * {@link ObserverArguments} subclass that carries the {@link Event} to be fired on listeners along with its arguments.
 * 
 */
@Immutable
public class EventArguments extends ObserverArguments {

	private final Event<?> m_event;

	public EventArguments(EventSource<?> source, Event<?> event, Object... args) {
		super(source, args);

		m_event = event;
	}

	@SuppressWarnings("unchecked")
	public <L extends EventListener> void fireEvent(L listener) {
		Class<? extends L> listenerClass = (Class<? extends L>)listener.getClass();
		// The unchecked cast below holds only because this check confirms that the listener's
		// runtime class is a subtype of the listener class the event declares.
		if (m_event.getListenerClass().isAssignableFrom(listenerClass)) {
			((Event<L>)m_event).fireEvent(listener);
		} else {
			listener.onUnknownEvent(this);
		}
	}

	public Event<?> getEvent() {
		return m_event;
	}

	@Override
	public EventSource<?> getSource() {
		// The narrowing cast cannot fail, because the constructor accepts only an EventSource.
		return (EventSource<?>)super.getSource();
	}
}
