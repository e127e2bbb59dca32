/*
 * Tracks wired headset and Bluetooth audio device states for an older Bluetooth stack, feeding the
 * states of the base tracker. onStartTracking registers one receiver for headset plug, Bluetooth
 * on/off, A2DP sink and headset broadcasts, and binds the headset service. Every broadcast, and
 * every connect or disconnect of that service, leads to updateAudioDeviceStates. SCO state is
 * worked out by asking the headset service, through reflection wrappers, whether any bonded device
 * is connected. onStopTracking undoes both registrations and tolerates either one being absent.
 */
package com.fenleren.android.common.audio.routing.v3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;

public class AudioDeviceTracker extends com.fenleren.android.common.audio.routing.AudioDeviceTracker {
	private static final String TAG = Tags.getTag(AudioDeviceTracker.class);

	/**
	 * Not final: the service connection callbacks set and clear it, and it stays null until the
	 * service is bound.
	 */
	private BluetoothHeadset								m_bluetoothHeadsetService;
	private final BluetoothDevice							m_bluetoothDeviceService;
	private final BluetoothHeadsetServiceConnection			m_serviceConnection;
	private final AudioDeviceReceiver						m_receiver;

	public AudioDeviceTracker(Context context) {
		super(context);
		m_bluetoothHeadsetService = null;
		m_receiver = new AudioDeviceReceiver();
		m_serviceConnection = new BluetoothHeadsetServiceConnection();

		// May be null; in that case updateBluetoothScoState reports UNKNOWN whenever Bluetooth is
		// on.
		m_bluetoothDeviceService = BluetoothDevice.getBluetoothDevice(getContext());
		if (m_bluetoothDeviceService == null) {
			Log.w(TAG, "Failed to obtain bluetooth device service.");
		}
	}

	@Override
	protected void onStartTracking() {
		// register "state changed" intent filter		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothA2dp.ACTION_SINK_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		getContext().registerReceiver(m_receiver, filter);

		// Establish connection to the headset service
		Intent serviceIntent = new Intent(BluetoothHeadset.ACTION_BLUETOOTH_HEADSET_SERVICE);
		// Flag 0 binds without creating the service. On failure the error is only logged, the
		// headset field stays null and SCO state reads UNKNOWN.
		if (!getContext().bindService(serviceIntent, m_serviceConnection, 0)) {
			Log.e(TAG, "Could not bind to Bluetooth Headset Service.");
		}
	}

	@Override
	protected void onStopTracking() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example when stop is called without a matching start.
		try {
			getContext().unregisterReceiver(m_receiver);
		} catch (IllegalArgumentException e) {
			// Receiver was not registered; nothing to undo.
		}
		try {
			getContext().unbindService(m_serviceConnection);
		} catch (IllegalArgumentException e) {
			// Service was not bound; nothing to undo.
		}
	}

	@Override
	protected void updateBluetoothA2dpState() {
		// When Bluetooth is off, the result is DISCONNECTED and the base class check is skipped.
		if (!BluetoothAdapter.isBluetoothOn(getContext())) {
			setBluetoothA2dpState(AudioDeviceState.DISCONNECTED);
		} else {
			super.updateBluetoothA2dpState();
		}
	}

	@Override
	protected void updateBluetoothScoState() {
		if (!BluetoothAdapter.isBluetoothOn(getContext())) {
			setBluetoothScoState(AudioDeviceState.DISCONNECTED);
		} else {
			// Local copies ensure that the null check and the calls below use the same references,
			// even if the connection callback replaces the field meanwhile.
			final BluetoothHeadset service = m_bluetoothHeadsetService;
			final BluetoothDevice serviceDevice = m_bluetoothDeviceService;
			if ((service == null) || (serviceDevice == null)) {
				setBluetoothScoState(AudioDeviceState.UNKNOWN);
			} else {
				// A null result means the reflection call failed, which gives UNKNOWN. An empty
				// array leaves stateIsKnown false, which also gives UNKNOWN.
				final String[] bondedDevices = serviceDevice.listBonds();
				if (bondedDevices == null) {
					setBluetoothScoState(AudioDeviceState.UNKNOWN);
				} else {
					boolean stateIsKnown = false;
					boolean stateIsConnected = false;
					// State counts as known if any device gives a non-null answer, and the loop
					// stops at the first connected device. With bonds A and B, where A returns
					// null and B returns false, the result is DISCONNECTED; if A returns true, the
					// result is CONNECTED at once.
					for (final String deviceAddress : bondedDevices) {
						final Boolean deviceConnected = service.isDeviceConnected(deviceAddress);
						if (deviceConnected != null) {
							stateIsKnown = true;
						}
						if (deviceConnected != null && deviceConnected) {
							stateIsConnected = true;
							break;
						}
					}
					if (stateIsKnown) {
						if (stateIsConnected) {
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
	}

	private class AudioDeviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's action and extras are ignored, and every device state is recomputed.
			updateAudioDeviceStates();
		}
	}

	private class BluetoothHeadsetServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName comp, IBinder service) {
			// Null when the binder cannot be wrapped, in which case SCO state reads UNKNOWN.
			m_bluetoothHeadsetService = BluetoothHeadset.getBluetoothHeadset(service);
			updateAudioDeviceStates();
		}

		@Override
		public void onServiceDisconnected(ComponentName comp) {
			m_bluetoothHeadsetService = null;
			updateAudioDeviceStates();
		}
	}
}
