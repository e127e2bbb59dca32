package com.fenleren.android.common.audio.routing.v7;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * API level 7 router: SCO routing cannot be controlled here, and the SCO state is taken from the
 * device tracker.
 */
public class CallStreamAudioRouter extends com.fenleren.android.common.audio.routing.CallStreamAudioRouter {

    final BluetoothAdapter m_btAdapter;

    public CallStreamAudioRouter(
            Context context,
            com.fenleren.android.common.audio.routing.AudioDeviceTracker audioDeviceTracker) {
        super(context, audioDeviceTracker);

        // The adapter is read once, at construction. On a device without Bluetooth it is null, and
        // isBluetoothOn then reports off.
        m_btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected boolean isBluetoothOn() {
        return m_btAdapter != null && m_btAdapter.isEnabled();
    }

    @Override
    protected boolean isWiredHeadphonesOn() {
        return getAudioManager().isWiredHeadsetOn();
    }

    @Override
    public boolean isBluetoothScoAudioOn() {
        AudioDeviceTracker.AudioDeviceState scoState;
        scoState = getAudioDeviceTracker().getBluetoothScoState();
        // UNKNOWN counts as on; only a definite DISCONNECTED reports off.
        return !AudioDeviceTracker.AudioDeviceState.DISCONNECTED
                .equals(scoState);
    }

    @Override
    public boolean isBluetoothScoRoutingSupported() {
        // SCO routing cannot be controlled on this API level.
        return false;
    }

    @Override
    public boolean enableBluetoothScoAudio(long timeoutInMilliseconds) {
        // There is no way to enable BT audio routing on this API level.
        return false;
    }

    @Override
    protected void disableBluetoothScoAudio() {
        // There is no way to disable BT audio routing on this API level.
    }
}
