package com.fenleren.android.conferencing.polling;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;

/**
 * Defines a mechanism for updating a certain state.
 */
public interface Updater
{
    /**
     * The possible states for an {@link Updater}.
     */
    public enum UpdaterState
    {
        /**
         * MultiUpdater does not look at this state. It reacts to exceptions from update and to
         * COMPLETED.
         */
        IDLE,
        UPDATING,
        CANCELLED,
        FAILED,
        /**
         * MultiUpdater drops a child that reports this, both before and right after calling its
         * update.
         */
        COMPLETED
    }

    /**
     * Clears the error state of the {@link Updater} and returns the prior state.
     * @return the prior error condition, or null if no error has occurred.
     */
    Throwable clearError();
    
    /**
     * Retrieves the error condition of this {@link Updater}.
     * @return the error that occurred, or null if no error has occurred.
     */
    Throwable getError();
    
    /**
     * Retrieves the {@link UpdaterState} that represents this {@link Updater}.
     * @return the {@link UpdaterState} enumerated value for this {@link Updater}.
     */
    UpdaterState getState();
    
    /**
     * Checks to determine of the {@link Updater} will ultimately complete or not.
     * This supports non-completable updaters such as {@link MultiUpdater}.
     * @return TRUE if the Updater is completable, or FALSE otherwise.
     */
    boolean isCompletable();

    /**
     * Kicks off the update operation represented by the {@link Updater}.  If the update operation
     * has completed successfully, {@link #getState()} reports {@link UpdaterState#COMPLETED}.
     * @throws WebServiceException if the operation does not complete successfully.
     */
    void update()
        throws WebServiceException;
}
