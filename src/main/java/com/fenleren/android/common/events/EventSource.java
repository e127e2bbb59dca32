package com.fenleren.android.common.events;

import android.os.Handler;

import com.fenleren.android.common.observable.Observable;
import com.fenleren.android.common.observable.Observer;
import com.fenleren.android.common.observable.ProxyObserver;
import com.fenleren.android.common.observable.WeakObserver;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A specific implementation of {@link Observable} that allows to subscribe to events and hide actual delivery method.
 * An instance of {@link EventSource} can be presented as list of events that are supported and implicitly defines a
 * "category" for them to pass through same "event path". Similar to Observable, event source should provide
 * {@link #fireEvent} methods to expose what events are fired based on actions taken.
 * <p>
 * Since all listeners are going to implement {@link EventListener} interface, client should provide adapter type to
 * pass event to listener without knowing listener interface, its methods and objects used. See {@link AbstractEvent}
 * for more details.
 * 
 * 
 */
public abstract class EventSource<L extends EventListener> extends Observable {

	public interface ObserverAdapter {
		Observer adapt(Observer observer);
	}

	/**
	 * Maps each listener to the observer actually registered, wrapped or not, so that removal can
	 * find it. A listener is registered at most once.
	 */
	final ConcurrentMap<L, Observer> m_adapters = new ConcurrentHashMap<L, Observer>();

	public boolean addListener(L listener) {
		return addListener(listener, null);
	}

	public boolean addListener(L listener, ObserverAdapter adapter) {
		// Holding the lock keeps the map and the observer list changing together, so concurrent
		// add and remove cannot leave them out of step.
		synchronized (this) {
			Observer dispatcher = new Observer2ListenerAdapter<L>(listener);
			if (null != adapter) {
				// The wrapped observer, not the bare dispatcher, is what gets stored and
				// registered.
				dispatcher = adapter.adapt(dispatcher);
			}
			// A listener that is already present returns false, and the new dispatcher is
			// discarded.
			if (null == m_adapters.putIfAbsent(listener, dispatcher)) {
				return addObserver(dispatcher);
			}
		}
		return false;
	}

	public boolean addProxyListener(L listener) {
		// new Handler() needs a Looper on the calling thread.
		return addListener(listener, new ProxyObserverAdapter());
	}

	public boolean addProxyListener(L listener, Handler handler) {
		return addListener(listener, new ProxyObserverAdapter(handler));
	}

	public boolean addWeakListener(L listener) {
		return addListener(listener, new WeakObserverAdapter());
	}

	public void clearListeners() {
		synchronized (this) {
			// Removes only observers added as listeners. Other observers stay registered.
			for (Observer adapter : m_adapters.values()) {
				removeObserver(adapter);
			}
			m_adapters.clear();
		}
	}

	@Override
	public void clearObservers() {
		synchronized (this) {
			// Removes every observer, then empties the map so no stale listener entries remain.
			super.clearObservers();
			m_adapters.clear();
		}
	}

	protected void fireEvent(Event<L> event, Object... args) {
		notifyObservers(new EventArguments(this, event, args));
	}

	protected abstract Class<L> getListenerClass();

	public boolean hasListener(L listener) {
		// Reads the map without the lock, so the answer can change right after.
		return m_adapters.containsKey(listener);
	}

	public boolean removeListener(L listener) {
		return removeListener(listener, true);
	}

	public boolean removeListener(L listener, boolean clean) {
		synchronized (this) {
			// Taking the entry out first makes a repeated removal return false.
			final Observer dispatcher = m_adapters.remove(listener);
			if (null != dispatcher) {
				return removeObserver(dispatcher, clean);
			}
			return false;
		}
	}

	/**
	 * Takes the listener class from the enclosing source, so events need no type information of
	 * their own.
	 */
	protected abstract class AbstractEvent implements Event<L> {

		@Override
		public Class<L> getListenerClass() {
			return EventSource.this.getListenerClass();
		}
	}

	/**
	 * An {@link ObserverAdapter} implementation that creates {@link ProxyObserver} instances for listeners.
	 * 
	 */
	public class ProxyObserverAdapter implements ObserverAdapter {

		private Handler m_handler;

		public ProxyObserverAdapter() {
			this(new Handler());
		}

		public ProxyObserverAdapter(Handler handler) {
			m_handler = handler;
		}

		@Override
		public Observer adapt(Observer observer) {
			return new ProxyObserver(observer, m_handler);
		}
	}

	/**
	 * An {@link ObserverAdapter} implementation that creates {@link WeakObserver} instances for listeners.
	 * 
	 */
	public class WeakObserverAdapter implements ObserverAdapter {

		@Override
		public Observer adapt(Observer observer) {
			return new WeakObserver(observer);
		}
	}
}
