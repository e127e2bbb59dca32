package com.fenleren.android.conferencing.polling;

/**
 * Listens for {@link MultiUpdater} lifecycle events.
 */
public interface MultiUpdaterListener extends UpdaterListener
{
    /**
     * Called when the multi-updater has been suspended.
     */
    void onSuspended();

    /**
     * Called when the multi-updater has been resumed.
     */
    void onResumed();

    /**
     * Called when a child {@link Updater} has been added to the multi-updater.
     */
    void onChildUpdaterAdded(Updater updater);

    /**
     * Called when a child {@link Updater} has been removed from the multi-updater.
     */
    void onChildUpdaterRemoved(Updater updater);

    /**
     * Called when a child {@link Updater} has been resumed.
     */
    void onChildUpdaterResumed(Updater updater);

    /**
     * Called when a child {@link Updater} has been suspended.
     */
    void onChildUpdaterSuspended(Updater updater);

    /**
     * Called when a child {@link Updater} has failed to update.
     */
    void onChildUpdaterFailed(Updater updater, Throwable error);
}
