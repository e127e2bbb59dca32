/*
 * Implements every AudioDeviceListener callback as an empty method, so a subclass overrides only
 * the device events it needs.
 */
package com.fenleren.android.common.audio.routing;

public class AbstractAudioDeviceListener implements AudioDeviceListener {

    /**
     * The tracker calls this before each A2DP, SCO or headset callback, so overriding only this
     * method catches all three kinds of change.
     */
    @Override
    public void onAudioDeviceStateChanged(AudioDeviceTracker audioDeviceTracker) {
        // no-op
    }

    @Override
    public void onBluetoothA2dpStateChanged(AudioDeviceTracker audioDeviceTracker,
            AudioDeviceTracker.AudioDeviceState oldState,
            AudioDeviceTracker.AudioDeviceState newState) {
        // no-op
    }

    @Override
    public void onBluetoothScoStateChanged(AudioDeviceTracker audioDeviceTracker,
            AudioDeviceTracker.AudioDeviceState oldState,
            AudioDeviceTracker.AudioDeviceState newState) {
        // no-op
    }

    @Override
    public void onHeadsetStateChanged(AudioDeviceTracker audioDeviceTracker,
            AudioDeviceTracker.AudioDeviceState oldState,
            AudioDeviceTracker.AudioDeviceState newState) {
        // no-op
    }

}
