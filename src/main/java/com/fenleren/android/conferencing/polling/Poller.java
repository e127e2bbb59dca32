package com.fenleren.android.conferencing.polling;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.concurrent.TimeUnit;

/**
 * Defines a mechanism for polling for a certain state.
 */
public interface Poller
{
    /**
     * The possible states for a {@link Poller}.
     */
    public enum PollerState
    {
        /**
         * ScheduledPoller returns to IDLE both on cancellation and on timeout, so IDLE alone does
         * not show whether a timeout ended the polling.
         */
        IDLE,
        /**
         * In ScheduledPoller, only this state keeps the scheduled task running; setting any other
         * state cancels it.
         */
        POLLING,
        CANCELLING,
        FAILED,
        /**
         * ScheduledPoller sets this when the updater reports completion after an update.
         */
        COMPLETED
    }

    /**
     * Cancels the {@link Poller} if it is currently polling.
     */
    void cancel();
    
    /**
     * Clears the error state of the {@link Poller} and returns the prior state.
     * @return the prior error condition, or null if no error has occurred.
     */
    Throwable clearError();
    
    /**
     * Retrieves the error condition of this {@link Poller}.
     * @return the error that occurred, or null if no error has occurred.
     */
    Throwable getError();
    
    /**
     * Retrieves the {@link PollerState} that represents this {@link Poller}.
     * @return the {@link PollerState} enumerated value for this {@link Poller}.
     */
    PollerState getState();

    /**
     * Retrieves a reference to the {@link Updater} that was assigned to the {@link Poller} at
     * construction.
     * @return a reference to the {@link Updater}.
     */
    Updater getUpdater();
    
    /**
     * Checks to determine if the {@link Updater} will ever complete an operation.
     * @return TRUE if the {@link Poller} will eventually complete, or FALSE otherwise.
     */
    boolean isCompletable();
    
    /**
     * Starts the polling process with a polling interval and a timeout.
     * @param interval the time between polling operations.
     * @param intervalUnits the units of time for the polling interval.
     * @param timeout the maximum duration for which the polling process will proceed.
     * @param timeoutUnits the units of time for the timeout duration.
     * @throws WebServiceException if the operation was not performed by the poller (and by extension,
     * {@link Updater}) for any reason.
     */
    void poll(
        long interval,
        TimeUnit intervalUnits,
        long timeout,
        TimeUnit timeoutUnits)
    throws WebServiceException;
}
