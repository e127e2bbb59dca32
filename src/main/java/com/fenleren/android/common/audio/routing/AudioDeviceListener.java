/*
 * Callbacks an AudioDeviceTracker invokes on a device state change. For each change the tracker
 * calls onAudioDeviceStateChanged first, then the matching specific method with old and new
 * states, which are never equal.
 */
package com.fenleren.android.common.audio.routing;

public interface AudioDeviceListener {

    void onAudioDeviceStateChanged(AudioDeviceTracker audioDeviceTracker);

    void onBluetoothA2dpStateChanged(AudioDeviceTracker audioDeviceTracker,
            AudioDeviceTracker.AudioDeviceState oldState,
            AudioDeviceTracker.AudioDeviceState newState);

    void onBluetoothScoStateChanged(AudioDeviceTracker audioDeviceTracker,
            AudioDeviceTracker.AudioDeviceState oldState,
            AudioDeviceTracker.AudioDeviceState newState);

    void onHeadsetStateChanged(AudioDeviceTracker audioDeviceTracker,
            AudioDeviceTracker.AudioDeviceState oldState,
            AudioDeviceTracker.AudioDeviceState newState);

}
