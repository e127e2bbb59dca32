/*
 * Reports the music stream's route from tracker states but never changes it: both canRoute methods
 * and setRoute always return false.
 */
package com.fenleren.android.common.audio.routing;

public class MusicStreamAudioRouter implements AudioStreamRouter {

    final AudioDeviceTracker m_audioDeviceTracker;

    public MusicStreamAudioRouter(AudioDeviceTracker audioDeviceTracker) {
        m_audioDeviceTracker = audioDeviceTracker;
    }

    @Override
    public boolean canRoute() {
        return false;
    }

    @Override
    public boolean canRoute(AudioRoute audioRoute) {
        return false;
    }

    /**
     * A wired headset outranks A2DP and UNKNOWN counts as not connected, so with nothing CONNECTED
     * the answer is SPEAKER; EARPIECE, SCO and INDEFINITE never come back.
     */
    @Override
    public AudioRoute getRoute() {
        AudioDeviceTracker.AudioDeviceState headsetState = m_audioDeviceTracker.getHeadsetState();
        AudioDeviceTracker.AudioDeviceState bluetoothA2dpState = m_audioDeviceTracker.getBluetoothA2dpState();
        return AudioDeviceTracker.AudioDeviceState.CONNECTED.equals(headsetState)
                ? AudioRoute.WIRED_HEADSET
                : AudioDeviceTracker.AudioDeviceState.CONNECTED.equals(bluetoothA2dpState)
                            ? AudioRoute.WIRELESS_A2DP
                            : AudioRoute.SPEAKER;
    }

    @Override
    public boolean setRoute(AudioRoute audioRoute) {
        return false;
    }

}
