package com.fenleren.android.common.audio.routing.v3;

/**
 * Holds the A2DP sink broadcast action used by the tracker's filter.
 */
@SuppressWarnings("unused")
class BluetoothA2dp {

	/**
	 * Broadcast action: the connection state of a Bluetooth audio sink has changed.
	 */
	public static final String ACTION_SINK_STATE_CHANGED = "android.bluetooth.a2dp.intent.action.SINK_STATE_CHANGED";
}
