package com.fenleren.android.conferencing.polling;

import com.fenleren.android.common.events.EventListener;

/**
 * Listens for changes in the state of a {@link Poller}.
 */
public interface PollerListener extends EventListener
{
    /**
     * Occurs when the {@link Poller} is polling.
     * @param poller the {@link Poller} that is polling.
     * @param prevState the previous {@link Poller.PollerState} of the {@link Poller}.
     */
    void onPollerUpdating(Poller poller, Poller.PollerState prevState);
    
    /**
     * Occurs when the {@link Poller} is cancelling.
     * @param poller the {@link Poller} that is cancelling.
     * @param prevState the previous {@link Poller.PollerState} of the {@link Poller}.
     */
    void onPollerCancelling(Poller poller, Poller.PollerState prevState);
    
    /**
     * Occurs when the {@link Poller} has completed an operation.
     * @param poller the {@link Poller} that has completed updating.
     * @param prevState the previous {@link Poller.PollerState} of the {@link Poller}.
     */
    void onPollerCompleted(Poller poller, Poller.PollerState prevState);
    
    /**
     * Occurs when the {@link Poller} is idle.
     * @param poller the {@link Poller} that is idle.
     * @param prevState the previous {@link Poller.PollerState} of the {@link Poller}.
     */
    void onPollerIdle(Poller poller, Poller.PollerState prevState);
    
    /**
     * Occurs when the {@link Poller} has failed.
     * @param poller the {@link Poller} that has failed.
     * @param prevState the previous {@link Poller.PollerState} of the {@link Poller}.
     * @param error the {@link Throwable} that caused the failure.
     */
    void onPollerFailed(Poller poller, Poller.PollerState prevState, Throwable error);

    /**
     * Occurs when the {@link Poller.PollerState} of a {@link Poller} has changed.
     * @param poller the {@link Poller} that has changed state.
     * @param prevState the previous {@link Poller.PollerState} of the {@link Poller}.
     * @param currState the current {@link Poller.PollerState} of the {@link Poller}.
     * @param error the error associated with the state change, if any.
     */
    public void onPollerStateChanged(Poller poller, Poller.PollerState prevState, Poller.PollerState currState, Throwable error);
}
