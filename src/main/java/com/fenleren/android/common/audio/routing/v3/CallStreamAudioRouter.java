/*
 * Adapts the base call-stream router to the older Bluetooth stack. SCO routing is reported as
 * unsupported, and SCO audio cannot be switched. Wired headset state comes from the tracker, and
 * Bluetooth on/off comes from the secure setting.
 */
package com.fenleren.android.common.audio.routing.v3;

import android.content.Context;

import com.fenleren.android.common.audio.routing.AudioDeviceTracker.AudioDeviceState;

public class CallStreamAudioRouter extends com.fenleren.android.common.audio.routing.CallStreamAudioRouter {

	public CallStreamAudioRouter(Context context, com.fenleren.android.common.audio.routing.AudioDeviceTracker audioDeviceTracker) {
		super(context, audioDeviceTracker);
	}

	@Override
	public boolean isBluetoothScoRoutingSupported() {
		// Always false, and enableBluetoothScoAudio below never enables SCO audio.
		return false;
	}

	@Override
	protected boolean isWiredHeadphonesOn() {
		AudioDeviceState headsetState = getAudioDeviceTracker().getHeadsetState();
		return AudioDeviceState.CONNECTED.equals(headsetState);
	}

	@Override
	protected boolean isBluetoothOn() {
		return BluetoothAdapter.isBluetoothOn(getContext());
	}

	@Override
	public boolean isBluetoothScoAudioOn() {
		AudioDeviceState bluetoothScoState = getAudioDeviceTracker().getBluetoothScoState();
		// UNKNOWN counts as on. For example, with the headset service unbound the tracker reports
		// UNKNOWN, and this method returns true.
		return !AudioDeviceState.DISCONNECTED.equals(bluetoothScoState);
	}

	@Override
	public boolean enableBluetoothScoAudio(long retryTimeout) {
		return false;
	}

	@Override
	protected void disableBluetoothScoAudio() {
	}
}
