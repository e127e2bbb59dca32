/*
 * Callbacks that BrowseController sends to a browsing screen about speaker state, message
 * activation, playback and first-run configuration.
 */
package com.fenleren.vvm.android.controller;

public interface BrowseControllerListener extends
        BaseMessageListControllerListener {

    public void handleSpeakerButtonStateChanged(boolean speakerOn);

    /**
     * Either id may be null; null means that no message is activated.
     */
    public void handleActivationChange(String oldActivatedMessage,
            String newActivatedMessage);

    public void handleSoundStarted();

    public void handleSoundPaused();

    public void handleSoundFinished();

    public void handleInitialConfiguration();
}
