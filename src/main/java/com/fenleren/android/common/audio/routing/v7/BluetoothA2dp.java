package com.fenleren.android.common.audio.routing.v7;

/**
 * Partial helper holding constants of the Bluetooth A2DP profile that are 
 * broadcast by the system and used by the API level 7 audio routing.
 */
class BluetoothA2dp {

    /**
     * The full intent name of Android A2DP Sink State Changed.
     */
    public static final String 
            ACTION_SINK_STATE_CHANGED = 
            "android.bluetooth.a2dp.action.SINK_STATE_CHANGED";
}
