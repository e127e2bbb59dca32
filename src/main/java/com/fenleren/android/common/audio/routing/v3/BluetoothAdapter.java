package com.fenleren.android.common.audio.routing.v3;

import android.content.Context;
import android.provider.Settings;

@SuppressWarnings("unused")
class BluetoothAdapter {

	/**
	 * Broadcast action: the Bluetooth on/off state has changed.
	 */
	public static final String ACTION_STATE_CHANGED = "android.bluetooth.intent.action.BLUETOOTH_STATE_CHANGED";

	/**
	 * Any nonzero value of the secure BLUETOOTH_ON setting counts as on; a missing setting counts
	 * as off.
	 */
	public static boolean isBluetoothOn(Context context) {
		boolean isOn = false;
		try {
			isOn = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON) != 0;
		} catch (Settings.SettingNotFoundException e) {
			// Missing setting is treated as off.
		}
		return isOn;
	}

}
