package com.fenleren.android.common.audio.routing.v7;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Partial helper for the Bluetooth headset profile. It accesses the 
 * IBluetoothHeadset service through reflection and holds constants of 
 * intents broadcast by the system.
 */
class BluetoothHeadset {

    private static final String TAG = Tags.getTag(BluetoothHeadset.class);

    /**
     * The stub class and method are looked up by name at run time. A platform without them makes
     * getBluetoothHeadset return null rather than throw.
     */
    private static final String 
            AS_INTERFACE_METHOD_NAME = 
                    "asInterface";

    private static final String 
            BLUETOOTH_HEADSET_STUB_CLASS_NAME = 
                    "android.bluetooth.IBluetoothHeadset$Stub";
    /**
     * The name of the class of the proxy IBluetoothHeadset Interface.
     */
    private static final String 
            BLUETOOTH_HEADSET_CLASS_NAME = 
                    "android.bluetooth.IBluetoothHeadset";

    private static final String 
            IS_CONNECTED_METHOD_NAME = 
                    "isConnected";

    /**
     * The full intent name of Android Bluetooth Audio State Changed.
     */
    public static final String 
            ACTION_AUDIO_STATE_CHANGED = 
            "android.bluetooth.headset.action.AUDIO_STATE_CHANGED";
    /**
     * The full intent name of Android Bluetooth State Changed.
     */
    public static final String 
            ACTION_STATE_CHANGED = 
            "android.bluetooth.headset.action.STATE_CHANGED";

    /**
     * The full intent name of the Bluetooth Headset service.
     */
    public static final String 
            ACTION_BLUETOOTH_HEADSET_SERVICE = 
            "android.bluetooth.IBluetoothHeadset";

    /**
     * The full intent extra name for Android Bluetooth Audio State Changed.
     */
    public static final String 
            EXTRA_AUDIO_STATE = 
            "android.bluetooth.headset.extra.AUDIO_STATE";
    
    public static final int 
            AUDIO_STATE_DISCONNECTED = 0;

    public static final int 
            AUDIO_STATE_CONNECTED = 1;

    /**
     * This is the proxy returned by asInterface. It is never null, because getBluetoothHeadset
     * only wraps non-null results.
     */
    final Object m_service;

    private BluetoothHeadset(Object service) {
        m_service = service;
    }

    /**
     * Wraps the IBluetoothHeadset interface of the given binder, obtained 
     * through IBluetoothHeadset.Stub.asInterface().
     * @return the wrapper, or null if the binder is null or the interface 
     * could not be obtained.
     */
    public static BluetoothHeadset getBluetoothHeadset(IBinder ibinder) {

        Object service;

        // A null binder gives a null wrapper without touching reflection.
        if (ibinder == null) {
            service = null;
        } else {
            try {
                Class<?> stubClass;
                stubClass = Class.forName(BLUETOOTH_HEADSET_STUB_CLASS_NAME);
                Method asInterfaceMethod;
                asInterfaceMethod = stubClass.getMethod(
                        AS_INTERFACE_METHOD_NAME, 
                        IBinder.class);
                // asInterface is static, so the receiver argument is null.
                service = asInterfaceMethod.invoke(null, ibinder);
            } catch (ClassNotFoundException ex) {
                String message;
                message = String.format(
                        "Was not able to find %s class.", 
                        BLUETOOTH_HEADSET_STUB_CLASS_NAME);
                Log.e(TAG, message, ex);

                service = null;
            } catch (NoSuchMethodException ex) {
                String message = String.format(
                        "Was not able to find %s method in %s class.", 
                        AS_INTERFACE_METHOD_NAME, 
                        BLUETOOTH_HEADSET_STUB_CLASS_NAME);
                Log.e(TAG, message, ex);

                service = null;
            } catch (InvocationTargetException ex) {
                String message = String.format(
                        "Was not able to invoke %s method in %s class.", 
                        AS_INTERFACE_METHOD_NAME, 
                        BLUETOOTH_HEADSET_STUB_CLASS_NAME);
                Log.e(TAG, message, ex);

                service = null;
            } catch (IllegalAccessException ex) {
                String message = String.format(
                        "Illegal access while invoking %s method in %s class.", 
                        AS_INTERFACE_METHOD_NAME, 
                        BLUETOOTH_HEADSET_STUB_CLASS_NAME);
                Log.e(TAG, message, ex);

                service = null;
            }
        }

        BluetoothHeadset profile;
        // Only the four caught reflection exceptions are turned into a null result; any other
        // exception from this block propagates to the caller.
        profile = service != null ? new BluetoothHeadset(service) : null;

        return profile;
    }
    
    /**
     * Calls the isConnected method of the headset service through reflection.
     * @param device the device to check
     * @return Boolean.TRUE if given device is connected, Boolean.FALSE if given 
     * device is disconnected and null if connectivity of the device is unknown.
     */
    public Boolean isDeviceConnected(BluetoothDevice device) {

        Boolean isConnected;

        Class<?> stubClass;
        // The method is looked up on the proxy's runtime class on every call, not cached.
        stubClass = m_service.getClass();
        try {
            Method isConnectedMethod;
            isConnectedMethod = stubClass.getMethod(
                    IS_CONNECTED_METHOD_NAME, 
                    BluetoothDevice.class);

            Object returnValue;
            returnValue = isConnectedMethod.invoke(m_service, device);

            // A null return gives null, which means unknown. A non-Boolean return throws
            // ClassCastException, which the final catch turns into null.
            isConnected = (Boolean) returnValue;
        } catch (NoSuchMethodException ex) {
            String message = String.format(
                    "Failed to find %s method in class %s.", 
                    IS_CONNECTED_METHOD_NAME, 
                    m_service.getClass().getName());
            Log.e(TAG, message, ex);
            isConnected = null;
        } catch (InvocationTargetException ex) {
            String message = String.format(
                    "Failed to invoke %s method in class %s.", 
                    IS_CONNECTED_METHOD_NAME, 
                    m_service.getClass().getName());
            Log.e(TAG, message, ex);
            isConnected = null;
        } catch (IllegalAccessException ex) {
            String message = String.format(
                    "Illegal access when invoking %s method in class %s.", 
                    IS_CONNECTED_METHOD_NAME, 
                    m_service.getClass().getName());
            Log.e(TAG, message, ex);
            isConnected = null;
        } catch (Exception ex) {
            Log.e(TAG, "Unknown exception was thrown.", ex);
            isConnected = null;
        }

        // Callers rely on null meaning unknown, as distinct from FALSE.
        return isConnected;
    }
}
