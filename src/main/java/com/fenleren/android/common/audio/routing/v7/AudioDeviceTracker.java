/*
 * Triggers refreshes of audio device states for API level 7 by listening for system broadcasts and
 * by binding to the Bluetooth headset service. onStartTracking registers one receiver for six
 * actions and binds the service. Every matching broadcast, and every connect or disconnect of the
 * service, calls the inherited updateAudioDeviceStates. The SCO state is worked out by asking the
 * reflected headset wrapper, held in m_bluetoothHeadset, about each bonded device. onStopTracking
 * undoes both registrations.
 */
package com.fenleren.android.common.audio.routing.v7;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;

import java.util.Iterator;
import java.util.Set;

public class AudioDeviceTracker extends com.fenleren.android.common.audio.routing.AudioDeviceTracker {

    private static final String TAG = Tags.getTag(AudioDeviceTracker.class);

    /**
     * Created once, so the same receiver instance is registered in onStartTracking and
     * unregistered in onStopTracking; the service connection below works the same way.
     */
    private final AudioDeviceReceiver m_receiver = new AudioDeviceReceiver();
    private final BluetoothHeadsetServiceConnection m_serviceConnection = 
            new BluetoothHeadsetServiceConnection();

    /**
     * Null until the headset service connects, after it disconnects, or when the wrapper cannot be
     * built; updateBluetoothScoState reports UNKNOWN while it is null.
     */
    private BluetoothHeadset m_bluetoothHeadset;

    public AudioDeviceTracker(Context context) {
        super(context);
    }

    protected void onStartTracking() {

        IntentFilter audioDeviceFilter = new IntentFilter();
        audioDeviceFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        audioDeviceFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        audioDeviceFilter.addAction(BluetoothA2dp.ACTION_SINK_STATE_CHANGED);
        audioDeviceFilter.addAction(BluetoothHeadset.ACTION_STATE_CHANGED);
        audioDeviceFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        audioDeviceFilter.addAction(Intent.ACTION_DOCK_EVENT);
        getContext().registerReceiver(m_receiver, audioDeviceFilter);

        Intent serviceIntent = new Intent(BluetoothHeadset.ACTION_BLUETOOTH_HEADSET_SERVICE);
        // A flags value of 0 leaves out BIND_AUTO_CREATE, so this binding does not create the
        // service itself; if binding fails, m_bluetoothHeadset stays null.
        boolean isBound = getContext().bindService(
                serviceIntent, 
                m_serviceConnection, 
                0);
        if (!isBound) {
            Log.e(TAG, "Could not bind to Bluetooth Headset Service.");
        }
    }

    protected void onStopTracking() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // such as when stop runs without a prior start; catching it lets stopping be repeated.
        try {
            getContext().unregisterReceiver(m_receiver);
        } catch (IllegalArgumentException ex) {
            // Ignore. The receiver was not registered.
        }

        try {
            getContext().unbindService(m_serviceConnection);
        } catch (IllegalArgumentException ex) {
            // Ignore. 
            // This can happen when the service is not bound.
        }
    }

    @Override
    protected void updateBluetoothA2dpState() {

        BluetoothAdapter bluetoothAdapter;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter (no Bluetooth support) or a disabled one means no A2DP sink can be
        // connected, so the state is forced to DISCONNECTED without asking the superclass.
        if ((bluetoothAdapter == null) || (!bluetoothAdapter.isEnabled())) {
            setBluetoothA2dpState(AudioDeviceState.DISCONNECTED);
        } else {
            super.updateBluetoothA2dpState();
        }
    }

    @Override
    protected void updateBluetoothScoState() {

        BluetoothAdapter bluetoothAdapter;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Uses the same adapter check as A2DP; devices are queried only when the adapter is
        // enabled and the headset service is connected.
        if ((bluetoothAdapter == null) || (!bluetoothAdapter.isEnabled())) {
            setBluetoothScoState(AudioDeviceState.DISCONNECTED);
        } else if (m_bluetoothHeadset == null) {
            setBluetoothScoState(AudioDeviceState.UNKNOWN);
        } else {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices == null) {
                setBluetoothScoState(AudioDeviceState.UNKNOWN);
            } else {
                // isKnown records whether any device gave a definite answer, and isConnected ends
                // the scan at the first TRUE. For two bonded devices answering null and then
                // FALSE, the state is DISCONNECTED; if every device answers null, or none are
                // bonded, it is UNKNOWN.
                boolean isKnown = false;
                boolean isConnected = false;
                Iterator<BluetoothDevice> it = bondedDevices.iterator();
                while (it.hasNext()) {
                    BluetoothDevice device = it.next();
                    Boolean connected = m_bluetoothHeadset.isDeviceConnected(device);
                    if (connected != null) {
                        isKnown = true;
                    }
                    if (Boolean.TRUE.equals(connected)) {
                        isConnected = true;
                        break;
                    }
                }

                if (isKnown) {
                    if (isConnected) {
                        setBluetoothScoState(AudioDeviceState.CONNECTED);
                    } else {
                        setBluetoothScoState(AudioDeviceState.DISCONNECTED);
                    }
                } else {
                    setBluetoothScoState(AudioDeviceState.UNKNOWN);
                }
            }
        }
    }

    private class BluetoothHeadsetServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // getBluetoothHeadset returns null when reflection fails, and the refresh that follows
            // then sets the SCO state to UNKNOWN.
            m_bluetoothHeadset = BluetoothHeadset.getBluetoothHeadset(service);
            updateAudioDeviceStates();

        }

        public void onServiceDisconnected(ComponentName className) {
            m_bluetoothHeadset = null;
            updateAudioDeviceStates();
        }
    }

    private class AudioDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's action and extras are ignored; any of the six filtered actions triggers
            // a full refresh.
            updateAudioDeviceStates();
        }
    }
}
