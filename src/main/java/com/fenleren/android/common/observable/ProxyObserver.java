package com.fenleren.android.common.observable;

import android.os.Handler;

/**
 * This class acts as a proxy class between an {@link Observable} and an {@link Observer} so that calls to
 * {@link Observer#update(ObserverArguments)} method will be performed under the supplied {@link Handler}'s message queue.
 */
public class ProxyObserver implements Observer {
    private final Handler m_handler;
    private final Observer m_observer;

    /**
     * Creates a new instance of {@link ProxyObserver} with default {@link Handler}
     * @param observer Observer to which updates are delegated
     */
    public ProxyObserver(Observer observer) {
        // new Handler() binds to the constructing thread's Looper and throws if that thread has
        // none.
        this(observer, new Handler());
    }

    /**
     * Creates a new instance of {@link ProxyObserver} with given parameters
     *
     * @param handler
     *            {@link Handler} on which updates are posted
     */
    public ProxyObserver(Observer observer, Handler handler) {
        m_handler = handler;
        m_observer = observer;
    }

    public Handler getHandler() {
        return m_handler;
    }

    public Observer getObserver() {
        return m_observer;
    }

    /* (non-Javadoc)
     * @see com.fenleren.android.common.observable.Observer#update()
     */
    @Override
    public void update(final ObserverArguments observableArguments) {
        // update returns at once and the delegate runs later on the handler's thread. Removing
        // this proxy from an Observable does not cancel updates already posted.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                m_observer.update(observableArguments);
            }
        });
    }
}
