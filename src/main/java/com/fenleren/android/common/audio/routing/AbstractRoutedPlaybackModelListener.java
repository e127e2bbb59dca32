/*
 * Gives empty bodies for the three routed playback callbacks, so a subclass of this
 * AbstractEventListener overrides only the events it needs and inherits no-ops for the rest.
 */
package com.fenleren.android.common.audio.routing;

import com.fenleren.android.common.events.AbstractEventListener;

public class AbstractRoutedPlaybackModelListener extends AbstractEventListener<RoutedPlaybackModelListener> implements RoutedPlaybackModelListener {

    @Override
    public void onAudioRouteChanged(RoutedPlaybackModel routedPlaybackModel, AudioStreamRouter.AudioRoute audioRoute) {
        // no-op
    }

    @Override
    public void onRestartStream(RoutedPlaybackModel routedPlaybackModel, int playingAudioStreamType) {
        // no-op
    }

    @Override
    public void onSpeakerButtonStateChanged(RoutedPlaybackModel routedPlaybackModel, boolean on) {
        // no-op
    }

}
