package com.fenleren.android.conferencing.polling;

import com.fenleren.android.common.events.EventListener;

/**
 * Listens for changes in the state of an {@link Updater}.
 */
public interface UpdaterListener extends EventListener
{
    /**
     * Occurs when the {@link Updater} is updating.
     * @param updater the {@link Updater} that is updating.
     * @param prevState the previous {@link Updater.UpdaterState} of the {@link Updater}.
     */
    void onUpdaterUpdating(Updater updater, Updater.UpdaterState prevState);
    
    /**
     * Occurs when the {@link Updater} has cancelled a lengthy operation.
     * @param updater the {@link Updater} that is cancelling.
     * @param prevState the previous {@link Updater.UpdaterState} of the {@link Updater}.
     */
    void onUpdaterCancelled(Updater updater, Updater.UpdaterState prevState);
    
    /**
     * Occurs when the {@link Updater} has completed an operation.
     * @param updater the {@link Updater} that has completed updating.
     * @param prevState the previous {@link Updater.UpdaterState} of the {@link Updater}.
     */
    void onUpdaterCompleted(Updater updater, Updater.UpdaterState prevState);
    
    /**
     * Occurs when the {@link Updater} is idle.
     * @param updater the {@link Updater} that is idle.
     * @param prevState the previous {@link Updater.UpdaterState} of the {@link Updater}.
     */
    void onUpdaterIdle(Updater updater, Updater.UpdaterState prevState);
    
    /**
     * Occurs when the {@link Updater} has failed.
     * @param updater the {@link Updater} that has failed.
     * @param prevState the previous {@link Updater.UpdaterState} of the {@link Updater}.
     * @param error the {@link Throwable} that occurred while updating.
     */
    void onUpdaterFailed(Updater updater, Updater.UpdaterState prevState, Throwable error);

    /**
     * Occurs when the {@link Updater.UpdaterState} of an {@link Updater} has changed.
     * @param updater the {@link Updater} that has changed state.
     * @param prevState the previous {@link Updater.UpdaterState} of the {@link Updater}.
     * @param currState the current {@link Updater.UpdaterState} of the {@link Updater}.
     * @param error the error that occurred if the new state is {@link Updater.UpdaterState#FAILED}, or
     * null otherwise.
     */
    void onUpdaterStateChanged(Updater updater, Updater.UpdaterState prevState, Updater.UpdaterState currState, Throwable error);
}
