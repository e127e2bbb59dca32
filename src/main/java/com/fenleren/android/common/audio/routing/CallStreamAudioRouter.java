/*
 * Routes the voice-call stream between speaker, earpiece, wired headset and Bluetooth A2DP or SCO
 * by driving AudioManager's speakerphone and SCO flags. canRoute decides from the
 * AudioDeviceTracker states which routes are possible, setRoute applies one, getRoute reads the
 * current route back from the flags, and setSmartSpeakerOn walks a fallback chain over setRoute.
 * Starting and stopping SCO audio and detecting Bluetooth and wired headphones are left to
 * SDK-specific subclasses chosen by the static factory.
 */
package com.fenleren.android.common.audio.routing;

import android.content.Context;
import android.media.AudioManager;

import com.fenleren.android.common.utils.Platform;
import com.fenleren.android.common.version.VersionMap;

import java.util.HashSet;
import java.util.Set;

public abstract class CallStreamAudioRouter implements AudioStreamRouter {

    public final static long DEFAULT_TIMEOUT = 5000L; // 5 seconds

    /**
     * Filled in the static block with one factory per SDK level pattern.
     */
    private final static VersionMap<Factory> VERSION_MAP = new VersionMap<>();

    final AudioDeviceTracker m_audioDeviceTracker;

    final AudioManager m_audioManager;

    final Context m_context;

    protected CallStreamAudioRouter(Context context, AudioDeviceTracker audioDeviceTracker) {
        m_context = context;
        m_audioDeviceTracker = audioDeviceTracker;
        m_audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static CallStreamAudioRouter getCallStreamAudioRouter(
            int sdk,
            Context context,
            AudioDeviceTracker audioDeviceTracker) {

        // Unmatched levels and null factory results both fall back to the v3-based default router,
        // so the result is never null.
        Factory factory = VERSION_MAP.resolve(new Platform.SdkLevel(sdk));
        CallStreamAudioRouter instance;
        if (factory ==  null) {
            instance = new DefaultCallStreamAudioRouter(context, audioDeviceTracker);
        } else {
            instance = factory.create(context, audioDeviceTracker);
            if (instance == null) {
                instance = new DefaultCallStreamAudioRouter(context, audioDeviceTracker);
            }
        }
        return instance;
    }

    public static CallStreamAudioRouter getCallStreamAudioRouter(
            Context context,
            AudioDeviceTracker audioDeviceTracker) {
        return getCallStreamAudioRouter(Platform.getPlatformSdkLevel(), context, audioDeviceTracker);
    }

    /**
     * Each canRoute call queries the tracker again, so building this set may fire device
     * listeners; INDEFINITE is never included.
     */
    public Set<AudioRoute> availableRoutes() {
        Set<AudioRoute> result = new HashSet<>();
        for (AudioRoute audioRoute : AudioRoute.values()) {
            if (canRoute(audioRoute)) {
                result.add(audioRoute);
            }
        }
        return result;
    }

    @Override
    public boolean canRoute() {
        return true;
    }

    @Override
    public boolean canRoute(AudioRoute audioRoute) {
        // All three states are read on every call, refreshing the tracker and possibly notifying
        // its listeners, even when the route needs none of them.
        AudioDeviceTracker.AudioDeviceState headsetState = m_audioDeviceTracker.getHeadsetState();
        AudioDeviceTracker.AudioDeviceState bluetoothA2dpState = m_audioDeviceTracker.getBluetoothA2dpState();
        AudioDeviceTracker.AudioDeviceState bluetoothSCOState = m_audioDeviceTracker.getBluetoothScoState();

        boolean result;

        switch (audioRoute) {

            case SPEAKER:
                result = true;
                break;

            // Earpiece tests against CONNECTED while the wired and Bluetooth cases test against
            // DISCONNECTED, so UNKNOWN never blocks a route. Example: headset UNKNOWN and A2DP
            // UNKNOWN make EARPIECE, WIRED_HEADSET and WIRELESS_A2DP all routable.
            case EARPIECE:
                result = ((!AudioDeviceTracker.AudioDeviceState.CONNECTED.equals(bluetoothA2dpState))
                        && (!AudioDeviceTracker.AudioDeviceState.CONNECTED.equals(headsetState)));
                break;

            case WIRED_HEADSET:
                result = (!AudioDeviceTracker.AudioDeviceState.DISCONNECTED.equals(headsetState));
                break;

            case WIRELESS_A2DP:
                // A CONNECTED wired headset blocks A2DP, the same precedence getRoute uses.
                result = ((!AudioDeviceTracker.AudioDeviceState.DISCONNECTED.equals(bluetoothA2dpState))
                        && (!AudioDeviceTracker.AudioDeviceState.CONNECTED.equals(headsetState)));
                break;

            case WIRELESS_SCO:
                // With a tracker that leaves SCO as UNKNOWN, this reduces to
                // isBluetoothScoRoutingSupported.
                result = (isBluetoothScoRoutingSupported()
                        && (!AudioDeviceTracker.AudioDeviceState.DISCONNECTED.equals(bluetoothSCOState)));
                break;

            case INDEFINITE:
                result = false;
                break;

            default:
                result = false;
                break;

        }

        return result;
    }

    protected abstract void disableBluetoothScoAudio();

    protected abstract boolean enableBluetoothScoAudio(long timeout);

    protected AudioDeviceTracker getAudioDeviceTracker() {
        return m_audioDeviceTracker;
    }

    protected AudioManager getAudioManager() {
        return m_audioManager;
    }

    protected Context getContext() {
        return m_context;
    }

    @Override
    public AudioRoute getRoute() {
        // All flags are read up front, then checked in a fixed priority: speakerphone, SCO, wired
        // headphones, A2DP, and earpiece as the fallback.
        boolean bluetoothA2dpOn = m_audioManager.isBluetoothA2dpOn();
        boolean speakerphoneOn = m_audioManager.isSpeakerphoneOn();
        boolean wiredHeadphonesOn = isWiredHeadphonesOn();
        boolean bluetoothScoOn = m_audioManager.isBluetoothScoOn();
        boolean bluetoothScoAudioOn = isBluetoothScoAudioOn();

        AudioRoute result;

        if (speakerphoneOn) {
            result = AudioRoute.SPEAKER;
        } else if (bluetoothScoOn) {
            // The SCO flag alone is not enough: without SCO audio up, a CONNECTED or UNKNOWN link
            // gives INDEFINITE, and a DISCONNECTED link reports EARPIECE.
            if (bluetoothScoAudioOn) {
                result = AudioRoute.WIRELESS_SCO;
            } else {
                AudioDeviceTracker.AudioDeviceState bluetoothScoState = m_audioDeviceTracker.getBluetoothScoState();
                switch (bluetoothScoState) {
                    case CONNECTED:
                        result = AudioRoute.INDEFINITE;
                        break;
                    case DISCONNECTED:
                        result = AudioRoute.EARPIECE;
                        break;
                    case UNKNOWN:
                    default:
                        result = AudioRoute.INDEFINITE;
                        break;
                }
            }
        } else if (wiredHeadphonesOn) {
            result = AudioRoute.WIRED_HEADSET;
        } else if (bluetoothA2dpOn) {
            result = AudioRoute.WIRELESS_A2DP;
        } else {
            result = AudioRoute.EARPIECE;
        }

        return result;
    }

    protected abstract boolean isBluetoothOn();

    public abstract boolean isBluetoothScoAudioOn();

    public abstract boolean isBluetoothScoRoutingSupported();

    protected abstract boolean isWiredHeadphonesOn();

    public AudioRoute setBluetoothScoOff() {
        // SCO audio is stopped before the SCO flag is cleared; the returned route is read back
        // from AudioManager, not assumed.
        disableBluetoothScoAudio();
        m_audioManager.setBluetoothScoOn(false);
        return getRoute();
    }

    @Override
    public boolean setRoute(AudioRoute audioRoute) {
        return setRoute(audioRoute, DEFAULT_TIMEOUT);
    }

    /**
     * timeout reaches only enableBluetoothScoAudio; other routes ignore it. Every route is checked
     * with canRoute first, and a refused route changes nothing and returns false.
     */
    public boolean setRoute(AudioRoute audioRoute, long timeout) {
        boolean result;
        switch (audioRoute) {
            case SPEAKER:
                result = canRoute(audioRoute);
                if (result) {
                    // Non-SCO routes stop SCO audio and clear the SCO flag; only SPEAKER turns the
                    // speakerphone on.
                    disableBluetoothScoAudio();
                    m_audioManager.setBluetoothScoOn(false);
                    m_audioManager.setSpeakerphoneOn(true);
                }
                break;
            case EARPIECE:
                result = canRoute(audioRoute);
                if (result) {
                    // EARPIECE, WIRED_HEADSET and WIRELESS_A2DP issue the same calls, so the code
                    // does not choose among them; which one getRoute reports then rests on the
                    // wired and A2DP flags.
                    disableBluetoothScoAudio();
                    m_audioManager.setSpeakerphoneOn(false);
                    m_audioManager.setBluetoothScoOn(false);
                }
                break;
            case WIRED_HEADSET:
                result = canRoute(audioRoute);
                if (result) {
                    disableBluetoothScoAudio();
                    m_audioManager.setSpeakerphoneOn(false);
                    m_audioManager.setBluetoothScoOn(false);
                }
                break;
            case WIRELESS_A2DP:
                result = canRoute(audioRoute);
                if (result) {
                    disableBluetoothScoAudio();
                    m_audioManager.setSpeakerphoneOn(false);
                    m_audioManager.setBluetoothScoOn(false);
                }
                break;
            case WIRELESS_SCO:
                result = canRoute(audioRoute);
                if (result) {
                    // The speakerphone setting is saved and turned off before SCO starts, and
                    // restored if enabling fails or times out, so a failed SCO attempt leaves the
                    // speaker as it was.
                    boolean speakerphoneOn = m_audioManager.isSpeakerphoneOn();
                    m_audioManager.setSpeakerphoneOn(false);
                    result = enableBluetoothScoAudio(timeout);
                    if (result) {
                        // The SCO flag is set only after SCO audio came up.
                        m_audioManager.setBluetoothScoOn(true);
                    } else {
                        m_audioManager.setSpeakerphoneOn(speakerphoneOn);
                    }
                }
                break;
            case INDEFINITE:
                result = false;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    public AudioRoute setSmartSpeakerOn(boolean speakerOn) {
        return setSmartSpeakerOn(speakerOn, DEFAULT_TIMEOUT);
    }

    /**
     * Fallback order: speaker if asked, then a CONNECTED wired headset, then earpiece when
     * Bluetooth is off, else A2DP if CONNECTED, then SCO if supported and not DISCONNECTED, and
     * finally earpiece. Example: speakerOn false, headset DISCONNECTED, Bluetooth on, A2DP
     * DISCONNECTED, SCO UNKNOWN and supported: SCO is tried, and if it fails within the timeout
     * the earpiece is chosen.
     */
    public AudioRoute setSmartSpeakerOn(boolean speakerOn, long timeout) {

        // Pick audio route based on its state
        AudioRoute result;
        if (speakerOn && setRoute(AudioRoute.SPEAKER, timeout)) {
            result = AudioRoute.SPEAKER;
        } else {
            AudioDeviceTracker.AudioDeviceState headsetState = m_audioDeviceTracker.getHeadsetState();
            // Unlike canRoute, a headset in UNKNOWN state is not tried here.
            if (AudioDeviceTracker.AudioDeviceState.CONNECTED.equals(headsetState)
                    && setRoute(AudioRoute.WIRED_HEADSET, timeout)) {
                result = AudioRoute.WIRED_HEADSET;
            } else if (!isBluetoothOn()) {
                // The earpiece setRoute result is not checked, so EARPIECE is returned whatever it
                // reports.
                setRoute(AudioRoute.EARPIECE, timeout);
                result = AudioRoute.EARPIECE;
            } else {
                AudioDeviceTracker.AudioDeviceState bluetoothScoState = m_audioDeviceTracker.getBluetoothScoState();
                AudioDeviceTracker.AudioDeviceState bluetoothA2dpState = m_audioDeviceTracker.getBluetoothA2dpState();

                if (AudioDeviceTracker.AudioDeviceState.CONNECTED.equals(bluetoothA2dpState)
                        && setRoute(AudioRoute.WIRELESS_A2DP, timeout)) {
                    result = AudioRoute.WIRELESS_A2DP;
                } else if (isBluetoothScoRoutingSupported()
                        && !AudioDeviceTracker.AudioDeviceState.DISCONNECTED.equals(bluetoothScoState)
                        && setRoute(AudioRoute.WIRELESS_SCO, timeout)) {
                    result = AudioRoute.WIRELESS_SCO;
                } else {
                    setRoute(AudioRoute.EARPIECE, timeout);
                    result = AudioRoute.EARPIECE;
                }
            }
        }

        return result;
    }

    /**
     * Clears only the speakerphone flag and leaves SCO as it is, so the route read back may be SCO
     * rather than the one setSmartSpeakerOn would pick.
     */
    public AudioRoute setSpeakerOff() {
        m_audioManager.setSpeakerphoneOn(false);
        return getRoute();
    }

    /**
     * Used for unmatched SDK levels; inherits all behaviour from the v3 router.
     */
    private static class DefaultCallStreamAudioRouter
            extends com.fenleren.android.common.audio.routing.v3.CallStreamAudioRouter {

        public DefaultCallStreamAudioRouter(Context context, AudioDeviceTracker audioDeviceTracker) {
            super(context, audioDeviceTracker);
        }

    }

    private interface Factory {
        CallStreamAudioRouter create(Context context, AudioDeviceTracker audioDeviceTracker);
    }

    static {
        // Every entry here returns a router, so the default is used only when no pattern matches
        // the level.
        VERSION_MAP.put(Platform.LevelPattern_SDK_3,  new Factory() {
            @Override
            public CallStreamAudioRouter create(Context context, AudioDeviceTracker audioDeviceTracker) {
                return new com.fenleren.android.common.audio.routing.v3.CallStreamAudioRouter(context, audioDeviceTracker);
            }
        });
        VERSION_MAP.put(Platform.LevelPattern_SDK_7,  new Factory() {
            @Override
            public CallStreamAudioRouter create(Context context, AudioDeviceTracker audioDeviceTracker) {
                return new com.fenleren.android.common.audio.routing.v7.CallStreamAudioRouter(context, audioDeviceTracker);
            }
        });
        VERSION_MAP.put(Platform.LevelPattern_SDK_8,  new Factory() {
            @Override
            public CallStreamAudioRouter create(Context context, AudioDeviceTracker audioDeviceTracker) {
                return new com.fenleren.android.common.audio.routing.v8.CallStreamAudioRouter(context, audioDeviceTracker);
            }
        });
    }

}
