/*
 * Extends the API level 7 call router with the SCO controls of API level 8. It reads the SCO audio
 * state from the sticky AudioManager broadcast, reports off-call SCO support from AudioManager,
 * and starts or stops SCO through AudioManager. Enabling waits by polling that sticky state while
 * also watching the tracker's SCO state.
 */
package com.fenleren.android.common.audio.routing.v8;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.fenleren.android.common.audio.routing.AudioDeviceTracker;

public class CallStreamAudioRouter extends com.fenleren.android.common.audio.routing.v7.CallStreamAudioRouter {

    public CallStreamAudioRouter(
            Context context,
            AudioDeviceTracker audioDeviceTracker) {
        super(context, audioDeviceTracker);
    }

    @Override
    public boolean isBluetoothScoAudioOn() {
        Intent bluetoothAudioMode;
        IntentFilter audioModeFilter 
                = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        Context context = getContext();
        // Reads the last sticky SCO audio state broadcast
        bluetoothAudioMode = context.registerReceiver(null, audioModeFilter);
        if (bluetoothAudioMode == null) {
            // No SCO audio state has been broadcast
            return false;
        } else {
            // A missing extra counts as disconnected; only SCO_AUDIO_STATE_CONNECTED gives true,
            // and any other value gives false.
            int audioState = bluetoothAudioMode.getIntExtra(
                    AudioManager.EXTRA_SCO_AUDIO_STATE, 
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            return audioState == AudioManager.SCO_AUDIO_STATE_CONNECTED;
        }
    }

    @Override
    public boolean isBluetoothScoRoutingSupported() {
        return getAudioManager().isBluetoothScoAvailableOffCall();
    }

    @Override
    public boolean enableBluetoothScoAudio(long timeout) {
        boolean result;
        AudioDeviceTracker.AudioDeviceState scoState;
        scoState = getAudioDeviceTracker().getBluetoothScoState();
        // Only an explicit DISCONNECTED aborts; with UNKNOWN or CONNECTED the start is attempted.
        if (AudioDeviceTracker.AudioDeviceState.DISCONNECTED.equals(scoState)) {
            result = false;
        } else {
            getAudioManager().startBluetoothSco();

            long finishTime;
            finishTime = System.currentTimeMillis() + timeout;
            // Polls every 50 ms until SCO audio is on, the timeout passes, or the tracker reports
            // DISCONNECTED; a 200 ms timeout allows about four sleeps. A zero or negative timeout
            // skips the loop, leaving only the check after it.
            while (System.currentTimeMillis() < finishTime 
                    && !isBluetoothScoAudioOn()) {
                AudioDeviceTracker.AudioDeviceState currentState;
                currentState = getAudioDeviceTracker().getBluetoothScoState();
                if (AudioDeviceTracker.AudioDeviceState.DISCONNECTED.equals(currentState)) {
                    return false;
                }

                long timeLeft;
                timeLeft = finishTime - System.currentTimeMillis();
                if (timeLeft <= 0) {
                    break;
                } else {
                    try {
                        Thread.sleep(50l);
                    } catch (InterruptedException ex) {
                        // An interrupt ends the wait early, and the result then comes from the
                        // final check.
                        break;
                    }
                }
            }
            result = isBluetoothScoAudioOn();
        }
        return result;
    }

    @Override
    protected void disableBluetoothScoAudio() {
        // stopBluetoothSco is called only while the sticky broadcast says SCO audio is connected.
        if (isBluetoothScoAudioOn()) {
            getAudioManager().stopBluetoothSco();
        }
    }
}
