/*
 * Keeps the last known state of the wired headset, Bluetooth A2DP and Bluetooth SCO and notifies
 * registered listeners when any of them changes. Each public getter first refreshes its state from
 * the platform, and the protected setters notify only on a real change, so reading a state can
 * itself run listener callbacks on the caller's thread. Instances come from the static factory,
 * which picks a subclass by SDK level and falls back to the default one. startTracking and
 * stopTracking toggle a flag under a lock and call hooks that subclasses may fill.
 */
package com.fenleren.android.common.audio.routing;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.fenleren.android.common.utils.Platform;
import com.fenleren.android.common.version.VersionMap;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AudioDeviceTracker {

    /**
     * Maps SDK level patterns to tracker factories; filled once in the static block at the end of
     * the class.
     */
    private final static VersionMap<Factory> VERSION_MAP = new VersionMap<>();

    private final AudioManager m_audioManager;
    private final Context m_context;
    /**
     * Used as a concurrent set: only the keys matter and each value is TRUE. Iterating the key set
     * while another thread adds or removes a listener does not throw
     * ConcurrentModificationException.
     */
    private final ConcurrentMap<AudioDeviceListener, Object> m_listeners;
    private final Object m_trackingLock = new Object();

    /**
     * Read and written only while holding m_trackingLock.
     */
    private boolean m_tracking = false;
    /**
     * All three device states start as UNKNOWN, so the first refresh to CONNECTED or DISCONNECTED
     * notifies listeners.
     */
    private AudioDeviceState m_headsetState = AudioDeviceState.UNKNOWN;
    private AudioDeviceState m_bluetoothScoState = AudioDeviceState.UNKNOWN;
    private AudioDeviceState m_bluetoothA2dpState = AudioDeviceState.UNKNOWN;

    public enum AudioDeviceState {
        DISCONNECTED, CONNECTED, UNKNOWN
    }

    protected AudioDeviceTracker(Context context) {
        m_context = context;
        m_listeners = new ConcurrentHashMap<>();
        m_audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioDeviceTracker getAudioDeviceTracker(
            int sdk,
            Context context) {

        // A null from resolve, or a null from the chosen factory as the SDK 3 and SDK 11 entries
        // give, both lead to the default tracker, so the result is never null.
        Factory factory = VERSION_MAP.resolve(new Platform.SdkLevel(sdk));
        AudioDeviceTracker instance;
        if (factory ==  null) {
            instance = new DefaultAudioDeviceTracker(context);
        } else {
            instance = factory.create(context);
            if (instance == null) {
                instance = new DefaultAudioDeviceTracker(context);
            }
        }
        return instance;
    }

    public static AudioDeviceTracker getAudioDeviceTracker(Context context) {
        return getAudioDeviceTracker(Platform.getPlatformSdkLevel(), context);
    }

    public boolean addListener(AudioDeviceListener listener) {
        // putIfAbsent returns null only for a new key, so adding the same listener twice returns
        // false and keeps a single entry.
        return (m_listeners.putIfAbsent(listener, true) == null);
    }

    public void clearListeners() {
        m_listeners.clear();
    }

    /**
     * Refreshes before returning, so this call may notify listeners if A2DP changed since the last
     * check.
     */
    public AudioDeviceState getBluetoothA2dpState() {
        updateBluetoothA2dpState();
        return m_bluetoothA2dpState;
    }

    public AudioDeviceState getBluetoothScoState() {
        updateBluetoothScoState();
        return m_bluetoothScoState;
    }

    protected Context getContext() {
        return m_context;
    }

    public AudioDeviceState getHeadsetState() {
        updateHeadsetState();
        return m_headsetState;
    }

    public boolean hasListener(AudioDeviceListener listener) {
        return m_listeners.containsKey(listener);
    }

    public boolean isTracking() {
        synchronized (m_trackingLock) {
            return m_tracking;
        }
    }

    /**
     * For each listener the generic callback runs before the specific one; the SCO and headset
     * dispatchers below keep the same order.
     */
    protected void onBluetoothA2dpStateChanged(AudioDeviceState oldState, AudioDeviceState newState) {
        for (AudioDeviceListener listener : m_listeners.keySet()) {
            listener.onAudioDeviceStateChanged(this);
            listener.onBluetoothA2dpStateChanged(this, oldState, newState);
        }
    }

    protected void onBluetoothScoStateChanged(AudioDeviceState oldState, AudioDeviceState newState) {
        for (AudioDeviceListener listener : m_listeners.keySet()) {
            listener.onAudioDeviceStateChanged(this);
            listener.onBluetoothScoStateChanged(this, oldState, newState);
        }
    }

    protected void onHeadsetStateChanged(AudioDeviceState oldState, AudioDeviceState newState) {
        for (AudioDeviceListener listener : m_listeners.keySet()) {
            listener.onAudioDeviceStateChanged(this);
            listener.onHeadsetStateChanged(this, oldState, newState);
        }
    }

    protected void onStartTracking() {
    }

    protected void onStopTracking() {
    }

    public boolean removeListener(AudioDeviceListener listener) {
        return (m_listeners.remove(listener) != null);
    }

    /**
     * Passing the stored value does nothing. The field is updated before listeners run, so they
     * see the new state.
     */
    protected void setBluetoothA2dpState(AudioDeviceState newState) {
        if (!m_bluetoothA2dpState.equals(newState)) {
            AudioDeviceState oldState = m_bluetoothA2dpState;
            m_bluetoothA2dpState = newState;
            onBluetoothA2dpStateChanged(oldState, m_bluetoothA2dpState);
        }
    }

    protected void setBluetoothScoState(AudioDeviceState newState) {
        if (!m_bluetoothScoState.equals(newState)) {
            AudioDeviceState oldState = m_bluetoothScoState;
            m_bluetoothScoState = newState;
            onBluetoothScoStateChanged(oldState, m_bluetoothScoState);
        }
    }

    protected void setHeadsetState(AudioDeviceState newState) {
        if (!m_headsetState.equals(newState)) {
            AudioDeviceState oldState = m_headsetState;
            m_headsetState = newState;
            onHeadsetStateChanged(oldState, m_headsetState);
        }
    }

    /**
     * Returns true only for the call that switches tracking on; onStartTracking runs while the
     * lock is held, so a concurrent stopTracking waits for it.
     */
    public boolean startTracking() {
        synchronized (m_trackingLock) {
            boolean ret;
            if (!m_tracking) {
                m_tracking = true;
                onStartTracking();
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }
    }

    public boolean stopTracking() {
        synchronized (m_trackingLock) {
            boolean ret;
            if (m_tracking) {
                m_tracking = false;
                onStopTracking();
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }
    }

    /**
     * Refreshes headset, then A2DP, then SCO, so when several changed, listeners hear about them
     * in that order.
     */
    protected void updateAudioDeviceStates() {
        updateHeadsetState();
        updateBluetoothA2dpState();
        updateBluetoothScoState();
    }

    protected void updateBluetoothA2dpState() {
        // A2DP is CONNECTED exactly when AudioManager reports it on; this method never yields
        // UNKNOWN.
        if (m_audioManager.isBluetoothA2dpOn()) {
            setBluetoothA2dpState(AudioDeviceState.CONNECTED);
        } else {
            setBluetoothA2dpState(AudioDeviceState.DISCONNECTED);
        }
    }

    protected void updateBluetoothScoState() {
        // The base class always reports UNKNOWN, which is also the initial value, so a tracker
        // that keeps this method never fires an SCO callback.
        setBluetoothScoState(AudioDeviceState.UNKNOWN);
    }

    protected void updateHeadsetState() {
        // Sticky broadcast: a null receiver just returns the last headset plug intent
        Intent intent = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (intent != null) {
            // A missing "state" extra reads as 0, so it and an explicit zero both give
            // DISCONNECTED; any non-zero value counts as plugged in.
            int headsetIn = intent.getIntExtra("state", 0);
            if (headsetIn != 0) {
                setHeadsetState(AudioDeviceState.CONNECTED);
            } else {
                setHeadsetState(AudioDeviceState.DISCONNECTED);
            }
        } else {
            setHeadsetState(AudioDeviceState.DISCONNECTED);
        }
    }

    private static class DefaultAudioDeviceTracker extends  AudioDeviceTracker {

        public DefaultAudioDeviceTracker(Context context) {
            super(context);
        }

    }

    private interface Factory {
        AudioDeviceTracker create(Context context);
    }


    static {
        // The SDK 3 and SDK 11 entries return null, which getAudioDeviceTracker turns into the
        // default tracker; only the SDK 7 entry builds a subclass.
        VERSION_MAP.put(Platform.LevelPattern_SDK_3,  new Factory() {
            @Override
            public AudioDeviceTracker create(Context context) {
                return null;
            }
        });
        VERSION_MAP.put(Platform.LevelPattern_SDK_7,  new Factory() {
            @Override
            public AudioDeviceTracker create(Context context) {
                return new com.fenleren.android.common.audio.routing.v7.AudioDeviceTracker(context);
            }
        });
        VERSION_MAP.put(Platform.LevelPattern_SDK_11, new Factory() {
            @Override
            public AudioDeviceTracker create(Context context) {
                return null;
            }
        });
    }

}
