/*
 * Callbacks fired by RoutedPlaybackModel for a new audio route, a request to restart a stream type
 * so routing takes effect, and a speaker toggle change.
 */
package com.fenleren.android.common.audio.routing;

import com.fenleren.android.common.audio.routing.AudioStreamRouter.AudioRoute;
import com.fenleren.android.common.events.EventListener;

public interface RoutedPlaybackModelListener extends EventListener {
	void onAudioRouteChanged(RoutedPlaybackModel sender, AudioRoute audioRoute);
	void onRestartStream(RoutedPlaybackModel sender, int streamToRestart);
	void onSpeakerButtonStateChanged(RoutedPlaybackModel sender, boolean speakerButtonOn);
}
