package com.fenleren.vvm.android.services;

/**
 * Different event listeners for MessageContentManager.
 */
public interface MessageContentManagerListener {
    /**
     * Called when message synchronization starts.
     * 
     */
    void handleMessageSyncStarted();

    /**
     * Called when message synchronization progresses.
     * 
     * @param loadingIndex The index of message that is being synchronized
     * @param total Total number of messages
     */
    void handleMessageSyncProgress(int loadingIndex, int total);

    /**
     * Called when message synchronization finishes.
     * 
     */
    void handleMessageSyncFinished();
}
