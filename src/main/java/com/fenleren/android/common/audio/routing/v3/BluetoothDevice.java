/*
 * Wraps the platform's hidden Bluetooth device service, looked up by name from the Context and
 * reached only through reflection. getBluetoothDevice turns the service object into an interface
 * proxy through the stub's static asInterface method, and listBonds calls listBonds on that proxy
 * to get bonded device addresses. Each reflection failure is logged and reported as null instead
 * of being thrown, and updateBluetoothScoState treats that null as an unknown SCO state.
 */
package com.fenleren.android.common.audio.routing.v3;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("unused")
class BluetoothDevice {
	/**
	 * Name passed to Context.getSystemService to obtain the service object.
	 */
	private static final String BLUETOOTH_SERVICE_NAME						= "bluetooth";
	private static final String BLUETOOTH_DEVICE_STUB_CLASS_NAME			= "android.bluetooth.IBluetoothDevice$Stub";
	private static final String BLUETOOTH_DEVICE_CLASS_NAME					= "android.bluetooth.IBluetoothDevice";
	private static final String AS_INTERFACE_METHOD_NAME					= "asInterface";
	private static final String LIST_BONDS_METHOD_NAME						= "listBonds";

	private static final String TAG = Tags.getTag(BluetoothDevice.class);
	
	/**
	 * The proxy returned by asInterface; every call on it goes through reflection on its runtime
	 * class.
	 */
	final Object m_service;

	private BluetoothDevice (Object bluetoothDeviceService) {
		m_service = bluetoothDeviceService;
	}

	/**
	 * Returns null when the service is absent or any reflection step fails; otherwise the wrapper
	 * holds a non-null proxy.
	 */
	public static BluetoothDevice getBluetoothDevice(Context context) {
		BluetoothDevice bluetoothDeviceService;
		// Typed as Object and passed as the IBinder argument to asInterface. If it is not an
		// IBinder, invoke throws IllegalArgumentException, which the last catch handles.
		Object serviceBinder = context.getSystemService(BLUETOOTH_SERVICE_NAME);
		if (serviceBinder == null) {
			bluetoothDeviceService = null;
		} else {
			Object deviceService;
			try {
				// Hidden interface, reached through reflection
				Class<?> iBluetoothDeviceStub = Class.forName(BLUETOOTH_DEVICE_STUB_CLASS_NAME);
				Method asInterfaceMethod = iBluetoothDeviceStub.getMethod(AS_INTERFACE_METHOD_NAME, IBinder.class);
				// asInterface is static, so the receiver is null.
				deviceService = asInterfaceMethod.invoke(null, serviceBinder);
			} catch (ClassNotFoundException e) {
				String message = String.format("Was not able to find %s class.", BLUETOOTH_DEVICE_STUB_CLASS_NAME);
				Log.e(TAG, message, e);
				deviceService = null;
			} catch (NoSuchMethodException e) {
				String message = String.format("Was not able to find %s method in %s class.", AS_INTERFACE_METHOD_NAME, BLUETOOTH_DEVICE_STUB_CLASS_NAME);
				Log.e(TAG, message, e);
				deviceService = null;
			} catch (InvocationTargetException e) {
				String message = String.format("Was not able to invoke %s method in %s class.", AS_INTERFACE_METHOD_NAME, BLUETOOTH_DEVICE_STUB_CLASS_NAME);
				Log.e(TAG, message, e);
				deviceService = null;
			} catch (IllegalAccessException e) {
				String message = String.format("Illegal access while invoking %s method in %s class.", AS_INTERFACE_METHOD_NAME, BLUETOOTH_DEVICE_STUB_CLASS_NAME);
				Log.e(TAG, message, e);
				deviceService = null;
			} catch (IllegalArgumentException e) {
				String message = String.format("Illegal argument while invoking %s method in %s class.", AS_INTERFACE_METHOD_NAME, BLUETOOTH_DEVICE_STUB_CLASS_NAME);
				Log.e(TAG, message, e);
				deviceService = null;
			}
			// asInterface can return null, and in that case no wrapper is made.
			bluetoothDeviceService = deviceService == null ? null : new BluetoothDevice(deviceService);
		}
		return bluetoothDeviceService;
	}

	public String[] listBonds() {
		String[] deviceAddresses;
		try {
			Class<?> bluetoothDeviceClass = m_service.getClass();
			// Looked up on each call from the proxy's runtime class, with no caching.
			Method listBondsMethod = bluetoothDeviceClass.getMethod(LIST_BONDS_METHOD_NAME);
			// A wrong return type raises ClassCastException, which the final catch turns into null
			// along with any other exception.
			deviceAddresses = (String[])listBondsMethod.invoke(m_service);
		} catch (NoSuchMethodException e) {
			String message = String.format("Failed to find %s method in class %s.", LIST_BONDS_METHOD_NAME, m_service.getClass().getName());
			Log.e(TAG, message, e);
			deviceAddresses = null;
		} catch (InvocationTargetException e) {
			String message = String.format("Failed to invoke %s method in class %s.", LIST_BONDS_METHOD_NAME, m_service.getClass().getName());
			Log.e(TAG, message, e);
			deviceAddresses = null;
		} catch (IllegalAccessException e) {
			String message = String.format("Illegal access when invoking %s method in class %s.", LIST_BONDS_METHOD_NAME, m_service.getClass().getName());
			Log.e(TAG, message, e);
			deviceAddresses = null;
		} catch (Exception e) {
			Log.e(TAG, "Unknown exception was thrown.", e);
			deviceAddresses = null;
		}
		return deviceAddresses;
	}
}
