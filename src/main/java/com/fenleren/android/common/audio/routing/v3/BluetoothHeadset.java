/*
 * Wraps the platform's hidden Bluetooth headset service through reflection. The binder comes from
 * the tracker's service connection rather than from the Context. getBluetoothHeadset converts it
 * with the stub's static asInterface method. isDeviceConnected calls isConnected with a device
 * address and gives a three-valued answer: true, false, or null when the call cannot be made.
 * Failures are logged, not thrown, so the tracker can count only non-null answers as known.
 */
package com.fenleren.android.common.audio.routing.v3;

import android.os.IBinder;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("unused")
class BluetoothHeadset {
	private static final String BLUETOOTH_HEADSET_STUB_CLASS_NAME			= "android.bluetooth.IBluetoothHeadset$Stub";
	private static final String BLUETOOTH_HEADSET_CLASS_NAME				= "android.bluetooth.IBluetoothHeadset";
	private static final String AS_INTERFACE_METHOD_NAME					= "asInterface";
	private static final String IS_CONNECTED_METHOD_NAME					= "isConnected";

	private static final String TAG = Tags.getTag(BluetoothHeadset.class);
	
	/**
	 * The interface proxy from asInterface; methods on it are found on its runtime class at call
	 * time.
	 */
	final Object m_service;

	private BluetoothHeadset (Object bluetoothHeadsetService) {
		m_service = bluetoothHeadsetService;
	}

	/**
	 * A null binder, as well as any reflection failure below, yields null.
	 */
	public static BluetoothHeadset getBluetoothHeadset(IBinder binder) {
		BluetoothHeadset bluetoothHeadsetService;
		if (binder == null) {
			bluetoothHeadsetService = null;
		} else {
			Object headsetService;
			try {
				// Hidden interface, reached through reflection
				Class<?> iBluetoothHeadsetStub = Class.forName(BLUETOOTH_HEADSET_STUB_CLASS_NAME);
				Method asInterfaceMethod = iBluetoothHeadsetStub.getMethod(AS_INTERFACE_METHOD_NAME, IBinder.class);
				// asInterface is static, so the receiver is null.
				headsetService = asInterfaceMethod.invoke(null, binder);
			} catch (ClassNotFoundException e) {
				String message = String.format("Was not able to find %s class.", BLUETOOTH_HEADSET_STUB_CLASS_NAME);
				Log.e(TAG, message, e);
				headsetService = null;
			} catch (NoSuchMethodException e) {
				String message = String.format("Was not able to find %s method in %s class.", AS_INTERFACE_METHOD_NAME, BLUETOOTH_HEADSET_STUB_CLASS_NAME);
				Log.e(TAG, message, e);
				headsetService = null;
			} catch (InvocationTargetException e) {
				String message = String.format("Was not able to invoke %s method in %s class.", AS_INTERFACE_METHOD_NAME, BLUETOOTH_HEADSET_STUB_CLASS_NAME);
				Log.e(TAG, message, e);
				headsetService = null;
			} catch (IllegalAccessException e) {
				String message = String.format("Illegal access while invoking %s method in %s class.", AS_INTERFACE_METHOD_NAME, BLUETOOTH_HEADSET_STUB_CLASS_NAME);
				Log.e(TAG, message, e);
				headsetService = null;
			}
			// No wrapper is made when asInterface returns null.
			bluetoothHeadsetService = headsetService == null ? null : new BluetoothHeadset(headsetService);
		}
		return bluetoothHeadsetService;
	}

	/**
	 * Null means the answer could not be obtained, not that the device is disconnected;
	 * updateBluetoothScoState relies on that difference.
	 */
	public Boolean isDeviceConnected(String deviceAddress) {
		Boolean connected;
		try {
			Class<?> bluetoothHeadsetClass = m_service.getClass();
			Method isConnectedMethod = bluetoothHeadsetClass.getMethod(IS_CONNECTED_METHOD_NAME, String.class);
			// invoke boxes a primitive boolean return into a Boolean; any other return type raises
			// ClassCastException, which is caught below.
			connected = (Boolean)isConnectedMethod.invoke(m_service, deviceAddress);
		} catch (NoSuchMethodException e) {
			String message = String.format("Failed to find %s method in class %s.", IS_CONNECTED_METHOD_NAME, m_service.getClass().getName());
			Log.e(TAG, message, e);
			connected = null;
		} catch (InvocationTargetException e) {
			String message = String.format("Failed to invoke %s method in class %s.", IS_CONNECTED_METHOD_NAME, m_service.getClass().getName());
			Log.e(TAG, message, e);
			connected = null;
		} catch (IllegalAccessException e) {
			String message = String.format("Illegal access when invoking %s method in class %s.", IS_CONNECTED_METHOD_NAME, m_service.getClass().getName());
			Log.e(TAG, message, e);
			connected = null;
		} catch (Exception e) {
			Log.e(TAG, "Unknown exception was thrown.", e);
			connected = null;
		}
		return connected;
	}	

	/** Broadcast Action: the connection state of a headset has changed. */
	public static final String ACTION_STATE_CHANGED = "android.bluetooth.intent.action.HEADSET_STATE_CHANGED";

	/** Broadcast Action: the audio state of a headset has changed. */
	public static final String ACTION_AUDIO_STATE_CHANGED = "android.bluetooth.intent.action.HEADSET_ADUIO_STATE_CHANGED";

	/** Action used to bind to the headset service. */
	public static final String ACTION_BLUETOOTH_HEADSET_SERVICE = "android.bluetooth.IBluetoothHeadset";
}
