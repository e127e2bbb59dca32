/*
 * Manages message browsing: one message is activated at a time, its stored audio plays through a
 * single MediaPlayer, and listeners hear about changes to activation, playback and the speaker.
 * activateMessage is the main entry point. It stops any previous sound, checks that audio is
 * present, prepares a fresh player through initAndPlaySound and marks unread messages as read. A
 * RoutedPlaybackModel reports routing changes while the activity is resumed. When the model asks
 * for a stream restart, the player is rebuilt on the new stream type at the same position. Where
 * the methods shown nest locks, they take m_activationLock, then m_soundLock, then listenerLock;
 * small helpers read and write flags in the default SharedPreferences.
 */
package com.fenleren.vvm.android.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenleren.android.common.audio.routing.AbstractRoutedPlaybackModelListener;
import com.fenleren.android.common.audio.routing.AudioStreamRouter;
import com.fenleren.android.common.audio.routing.RoutedPlaybackModel;
import com.fenleren.android.common.utils.Platform;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.entities.FaxMessage;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.entities.VoicemailMessage;
import com.fenleren.vvm.android.misc.PlatformSdk8;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.services.exceptions.StorageUnavailableException;
import com.fenleren.vvm.android.services.storage.AudioStorage;
import com.fenleren.vvm.android.services.storage.DefaultAudioStorage;
import com.fenleren.vvm.android.views.BrowseMessageState;
import com.fenleren.vvm.android.views.MessageState;

import java.io.IOException;

public final class BrowseController extends
        BaseMessageListController<BrowseControllerListener> implements
        MediaPlayer.OnCompletionListener {

    /**
     * Log tag for missing messages and audio failures.
     */
    private static final String TAG = Tags.getTag(BrowseController.class);

    // MessageState associated with a currently activated message.
    private Object m_activationLock = new Object();
    /**
     * Id of the single activated message, or null when none is active; read and written under
     * m_activationLock.
     */
    private String m_activatedMessageId = null;

    // Playing sound handling
    private Object m_soundLock = new Object();
    /**
     * Guarded by m_soundLock; initAndPlaySound creates it, and nothing in this class sets it back
     * to null.
     */
    private MediaPlayer m_mediaPlayer = null;
    /**
     * Id of the message whose audio is loaded in the player; restartSound reloads this id, and
     * null means there is nothing to restart.
     */
    private String m_currentlyPlayedMessageId = null;

    // Speaker routing
    private RoutedPlaybackModel m_routedPlaybackModel;
    /**
     * Set by setSpeakerOn; while it is false, route-change toasts from the inner listener are
     * suppressed, until the next setSpeakerOn call changes it.
     */
    private boolean m_showToastNotification = true;

    // Storage with audio data
    private AudioStorage m_audioStorage = new DefaultAudioStorage();

    // Listeners
    private RoutedPlaybackModelListener m_routePlaybackListener = new RoutedPlaybackModelListener();

    public BrowseController(Context context) {
        super(context);
        // The listener is registered once here, but the model only tracks routing between
        // onActivityResumed and onActivityPaused.
        m_routedPlaybackModel = new RoutedPlaybackModel(context);
        m_routedPlaybackModel.addListener(m_routePlaybackListener);
    }

    public void onActivityResumed() {
        // Call from the activity's resume; onActivityPaused stops the tracking started here.
        m_routedPlaybackModel.startTracking();
    }

    public void onActivityPaused() {
        m_routedPlaybackModel.stopTracking();
    }

    // //////////////////////////////////////////////////////////////////////////
    // Speaker button methods
    // //////////////////////////////////////////////////////////////////////////

    public boolean getSpeakerButtonState() {
        return m_routedPlaybackModel.getSpeakerButtonState();
    }

    public void setSpeakerOn(boolean on) {
        setSpeakerOn(on, true);
    }

    /**
     * The flag is stored after the model call, so a route callback that setSpeakerOn might fire
     * synchronously would still see the previous flag value.
     */
    public void setSpeakerOn(boolean on, boolean showToastNotification) {
        m_routedPlaybackModel.setSpeakerOn(on);
        m_showToastNotification = showToastNotification;
    }

    // //////////////////////////////////////////////////////////////////////////
    // MessageState handling
    // //////////////////////////////////////////////////////////////////////////

    @Override
    protected MessageState createDefaultMessageState() {
        // Each message starts as NOT_ACTIVATED until activation or playback changes its state.
        return BrowseMessageState.NOT_ACTIVATED;
    }

    // //////////////////////////////////////////////////////////////////////////
    // MessageState activation methods
    // //////////////////////////////////////////////////////////////////////////

    public void activateMessage(String messageId) {
        // Everything below runs under the activation lock, so the deactivation, audio checks,
        // player setup and listener notification happen as one step against other activations.
        synchronized (m_activationLock) {
            // If the message id is different from currently activated one, then
            // we have some changes to make on model.
            if ((messageId != null || m_activatedMessageId != null) &&
                    (messageId == null || !messageId.equals(m_activatedMessageId))) {
                if (m_activatedMessageId != null) {
                    // stopSound sets the old message to ACTIVATED, and the next call lowers it to
                    // NOT_ACTIVATED, so the final state is NOT_ACTIVATED.
                    stopSound();
                    changeMessageState(m_activatedMessageId,
                            BrowseMessageState.NOT_ACTIVATED);
                }

                if (messageId != null) {
                    Message message = loadMessage(messageId);
                    try {
                        // If audio is still loading or absent, activation is refused by turning
                        // the id into null, so listeners see the old message replaced by none.
                        if (isLoadingAudio(message, getContext())
                                || !m_audioStorage.audioExists(getContext(),  messageId)) {
                            messageId = null;
                        } else {
                            // The player is prepared either way so that playSound can start it
                            // later; only the autoplay preference decides whether playback starts
                            // now.
                            if (autoPlayAudio()) {
                                initAndPlaySound(messageId, true);
                            } else {
                                initAndPlaySound(messageId, false);
                            }

                            // Only UNREAD changes to READ; other statuses are left as they are.
                            if (message.getMessageProperties().getStatus().equals(
                                    MessageProperties.MessageStatus.UNREAD)) {
                                changeMessageStatus(messageId,
                                        MessageProperties.MessageStatus.READ);
                            }
                        }
                    } catch (StorageUnavailableException e) {
                        // A storage failure refuses activation the same way as missing audio does.
                        messageId = null;
                    }
                }

                // The new id is stored even when it was nulled above, so a refused activation
                // still clears the previous one.
                String prevMessageId = m_activatedMessageId;
                m_activatedMessageId = messageId;
                // Listeners receive (previous, new), either of which may be null, while the
                // activation lock is still held.
                synchronized (listenerLock) {
                    for (BrowseControllerListener listener : listeners) {
                        listener.handleActivationChange(prevMessageId,
                                messageId);
                    }
                }
            }
        }
    }
    
    /**
     * Notifies listeners about the activation of a message without
     * preparing its audio or marking it as read.
     */
    public void newActivateMessage(String messageId) {
        // A null or empty id returns without any notification; unlike activateMessage,
        // m_activatedMessageId is never updated here, and no state changes or sound stops.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        synchronized (m_activationLock) {
            Message message = loadMessage(messageId);
            try {
                if (isLoadingAudio(message, getContext())
                        || !m_audioStorage.audioExists(getContext(), messageId)) {
                    // Missing audio or a storage failure makes listeners receive (null, null).
                    messageId = null;
                }
            } catch (StorageUnavailableException e) {
                e.printStackTrace();
                messageId = null;
            }

            synchronized (listenerLock) {
                for (BrowseControllerListener listener : listeners) {
                    // The previous id passed is always null here, whichever message was activated
                    // before.
                    listener.handleActivationChange(null, messageId);
                }
            }
        }
    }

    private void stopSound() {
        // The player is stopped but kept; clearing the loaded id makes restartSound do nothing
        // until audio is initialised again.
        synchronized (m_soundLock) {
            if (m_mediaPlayer != null) {
                m_mediaPlayer.stop();
            }

            m_currentlyPlayedMessageId = null;
            // Returns the activated message to ACTIVATED; activateMessage then overwrites this
            // with NOT_ACTIVATED when it deactivates.
            changeMessageState(m_activatedMessageId,
                    BrowseMessageState.ACTIVATED);
        }
    }

    private void initAndPlaySound(String messageId, boolean playSound)
            throws StorageUnavailableException {
        // handleSoundStarted is sent only after m_soundLock is released, using this flag to carry
        // the outcome out of the locked block.
        boolean soundStarted = false;
        synchronized (m_soundLock) {
            // Release old player if any
            if (m_mediaPlayer != null) {
                m_mediaPlayer.stop();
                m_mediaPlayer.release();
            }

            Message message = loadMessage(messageId);
            if (message == null) {
                Log.w(TAG, "message " + messageId + " wasn't found");
            } else {
                m_mediaPlayer = new MediaPlayer();

                // For compatibility with 2.1 we need to cover case, when
                // no telephony exist.
                if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
                    PlatformSdk8 platform = new PlatformSdk8();
                    if (!platform.getTelephonyExists(getContext())) {
                        m_mediaPlayer.setAudioStreamType(
                                AudioManager.STREAM_MUSIC);
                    } else {
                        m_mediaPlayer.setAudioStreamType(
                                m_routedPlaybackModel.getAudioStreamType());
                    }
                } else {
                    m_mediaPlayer.setAudioStreamType(
                            m_routedPlaybackModel.getAudioStreamType());
                }

                // Completion goes to onCompletion, which returns the activated message to
                // ACTIVATED.
                m_mediaPlayer.setOnCompletionListener(this);

                try {
                    // An IOException here is caught below; a StorageUnavailableException passes up
                    // to activateMessage, which then refuses the activation.
                    m_audioStorage.setDataSourceTo(m_mediaPlayer, getContext(),
                            messageId);
                    // The message becomes ACTIVATED once its data source is set, and moves on to
                    // PLAYING only if start actually takes effect.
                    changeMessageState(messageId, BrowseMessageState.ACTIVATED);

                    if (playSound) {
                        m_mediaPlayer.start();
                        // isPlaying is checked right after start to catch a start that did not
                        // take effect; the message then stays ACTIVATED and a toast is shown.
                        if (m_mediaPlayer.isPlaying()) {
                            soundStarted = true;
                            changeMessageState(messageId,
                                    BrowseMessageState.PLAYING);
                        } else {
                            Log.e(TAG, "Failed to play audio file for message "
                                    + messageId);
                            m_mediaPlayer.stop();
                            showAudioErrorNotification(R.string.unable_to_play_audio);
                        }
                    }
                    // Set even when playSound was false or starting failed, so a later route
                    // restart still reloads this message.
                    m_currentlyPlayedMessageId = messageId;
                } catch (IOException e) {
                    Log.e(TAG, "Failed to init media player for message "
                            + messageId);
                    m_currentlyPlayedMessageId = null;
                    showAudioErrorNotification(R.string.unable_to_play_audio);
                }
            }
        }

        if (soundStarted) {
            synchronized (listenerLock) {
                for (BrowseControllerListener listener : listeners) {
                    listener.handleSoundStarted();
                }
            }
        }
    }

    private void restartSound(int audioStreamType) {
        synchronized (m_soundLock) {
            // Rebuilds the player on a new stream type without losing the listener's place. For
            // example, if it is playing at 12000 ms it resumes at 12000 ms; if it is paused at
            // 5000 ms it stays paused there.
            if (m_mediaPlayer != null && m_currentlyPlayedMessageId != null) {
                try {
                    // Sampled before pause(), because isPlaying would always be false afterwards.
                    boolean paused = !m_mediaPlayer.isPlaying();
                    m_mediaPlayer.pause();
                    int position = m_mediaPlayer.getCurrentPosition();

                    // reset is needed because MediaPlayer accepts a stream type only before the
                    // data source is prepared.
                    m_mediaPlayer.reset();
                    m_mediaPlayer.setAudioStreamType(audioStreamType);
                    m_audioStorage.setDataSourceTo(m_mediaPlayer,
                            getContext(), m_currentlyPlayedMessageId);
                    // Seeks back to the position recorded before the reset, since reloading the
                    // source starts from the beginning.
                    m_mediaPlayer.seekTo(position);
                    if (!paused) {
                        m_mediaPlayer.start();
                        if (!m_mediaPlayer.isPlaying()) {
                            stopSound();
                            showAudioErrorNotification(R.string.unable_to_play_audio);
                        }
                    }
                } catch (IOException ex) {
                    Log.e(TAG, "Failed to restart audio.", ex);
                    stopSound();
                    showAudioErrorNotification(R.string.unable_to_play_audio);
                } catch (StorageUnavailableException ex) {
                    // A storage failure stops playback without a toast, unlike the IOException
                    // path.
                    Log.e(TAG, "Failed to restart audio.", ex);
                    stopSound();
                }
            }
        }
    }

    public String getActivatedMessageId() {
        synchronized (m_activationLock) {
            return m_activatedMessageId;
        }
    }

    public void setActivatedMessageId(String messageId) {
        // Sets the id directly, without stopping sound, changing message states or notifying
        // listeners as activateMessage does.
        synchronized (m_activationLock) {
            m_activatedMessageId = messageId;
        }
    }

    @Override
    public void resetAllStates() {
        // Deactivation runs first, so sound stops and listeners are told before the base class
        // reset runs.
        activateMessage(null);
        super.resetAllStates();
    }

    // //////////////////////////////////////////////////////////////////////////
    // MediaPlayer.onCompletionListener implementation
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Holds only the activation lock, and sends handleSoundFinished even when no message is
        // activated.
        synchronized (m_activationLock) {
            if (m_activatedMessageId != null) {
                changeMessageState(m_activatedMessageId,
                        BrowseMessageState.ACTIVATED);
            }

            synchronized (listenerLock) {
                for (BrowseControllerListener listener : listeners) {
                    listener.handleSoundFinished();
                }
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // Playing sound methods
    // //////////////////////////////////////////////////////////////////////////

    public void pauseSound() {
        // Pauses and records PAUSED; userPauseSound does the same but records USER_PAUSED, so
        // isSoundPausedByUser can tell a user's pause apart from other pauses.
        synchronized (m_activationLock) {
            synchronized (m_soundLock) {
                if (m_mediaPlayer != null) {
                    m_mediaPlayer.pause();
                    changeMessageState(m_activatedMessageId,
                            BrowseMessageState.PAUSED);
                    synchronized (listenerLock) {
                        for (BrowseControllerListener listener : listeners) {
                            listener.handleSoundPaused();
                        }
                    }
                }
            }
        }
    }

    public void userPauseSound() {
        // Same steps as pauseSound, except that the state recorded is USER_PAUSED.
        synchronized (m_activationLock) {
            synchronized (m_soundLock) {
                if (m_mediaPlayer != null) {
                    m_mediaPlayer.pause();
                    changeMessageState(m_activatedMessageId, BrowseMessageState.USER_PAUSED);
                    synchronized (listenerLock) {
                        for (BrowseControllerListener listener : listeners) {
                            listener.handleSoundPaused();
                        }
                    }
                }
            }
        }
    }

    public void playSound() {
        // Starts or resumes the existing player. If start throws IllegalStateException or does not
        // take effect, stopSound returns the message to ACTIVATED and a toast is shown;
        // handleSoundStarted is sent only on success, with both locks still held.
        synchronized (m_activationLock) {
            synchronized (m_soundLock) {
                if (m_mediaPlayer != null) {
                    boolean soundStarted = false;
                    try {
                        m_mediaPlayer.start();
                        if (m_mediaPlayer.isPlaying()) {
                            soundStarted = true;
                            changeMessageState(m_activatedMessageId,
                                    BrowseMessageState.PLAYING);
                        } else {
                            Log.e(TAG, "Failed to play audio");
                            stopSound();
                            showAudioErrorNotification(R.string.unable_to_play_audio);
                        }
                    } catch (IllegalStateException ex) {
                        Log.e(TAG, "Failed to play audio");
                        stopSound();
                        showAudioErrorNotification(R.string.unable_to_play_audio);
                    }

                    if (soundStarted) {
                        synchronized (listenerLock) {
                            for (BrowseControllerListener listener : listeners) {
                                listener.handleSoundStarted();
                            }
                        }
                    }
                }
            }
        }
    }

    private void showAudioErrorNotification(int messageResId) {
        Toast.makeText(getContext(), messageResId, Toast.LENGTH_SHORT).show();
    }

    public boolean isSoundActive() {
        // True once any player has been created; it does not mean that audio is loaded or playing.
        synchronized (m_soundLock) {
            return m_mediaPlayer != null;
        }
    }

    public boolean isSoundPlaying() {
        synchronized (m_soundLock) {
            return m_mediaPlayer.isPlaying();
        }
    }

    public boolean isSoundPaused() {
        // Both PAUSED and USER_PAUSED count as paused here.
        synchronized (m_activationLock) {
            return (getMessageState(m_activatedMessageId).equals(
                    BrowseMessageState.PAUSED) || getMessageState(
                    m_activatedMessageId).equals(
                    BrowseMessageState.USER_PAUSED));
        }
    }

    public boolean isSoundPausedByUser() {
        synchronized (m_activationLock) {
            return (getMessageState(m_activatedMessageId).equals(BrowseMessageState.USER_PAUSED));
        }
    }

    public int getSoundDuration() {
        // Duration and position are in milliseconds, as MediaPlayer reports them.
        synchronized (m_soundLock) {
            return m_mediaPlayer.getDuration();
        }
    }

    public int getSoundPosition() {
        synchronized (m_soundLock) {
            return m_mediaPlayer.getCurrentPosition();
        }
    }

    public void seekAudioTo(int newPosition) {
        synchronized (m_activationLock) {
            synchronized (m_soundLock) {
                if (isSoundActive()) {
                    // A seek while not playing also calls playSound, so seeking resumes sound;
                    // playSound re-enters both locks, which Java monitors allow.
                    m_mediaPlayer.seekTo(newPosition);
                    if (!m_mediaPlayer.isPlaying()) {
                        playSound();
                    }
                }
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // Startup configuration method
    // //////////////////////////////////////////////////////////////////////////

    public void checkStartupConfiguration() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // Listeners are asked to run initial configuration whenever this flag is absent or false;
        // nothing in this class sets it.
        boolean initialConfigurationDone = prefs.getBoolean(
                "initialConfigurationDone", false);

        if (!initialConfigurationDone) {
            synchronized (listenerLock) {
                for (BrowseControllerListener listener : listeners) {
                    listener.handleInitialConfiguration();
                }
            }
        }
    }

    public void deleteActivatedMessage() {
        // The id is copied before activateMessage(null) clears the field, and deactivation comes
        // first so playback stops before the message is deleted.
        if (m_activatedMessageId != null) {
            String messageId = m_activatedMessageId;
            activateMessage(null);
            deleteMessage(messageId);
        } else {
            Log.w(TAG, "Trying to delete the activated message when no " +
                    "message is activated");
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // Internal "listener" implementation
    // //////////////////////////////////////////////////////////////////////////

    private class RoutedPlaybackModelListener extends
            AbstractRoutedPlaybackModelListener {
        @Override
        public void onSpeakerButtonStateChanged(
                RoutedPlaybackModel controller, boolean speakerOn) {
            synchronized (listenerLock) {
                for (BrowseControllerListener listener : listeners) {
                    // Forwards the model's speaker button state to every listener.
                    listener.handleSpeakerButtonStateChanged(speakerOn);
                }
            }
        }

        @Override
        public void onRestartStream(RoutedPlaybackModel model,
                int audioStreamType) {
            // The model asks for a restart on a new stream type; playback is rebuilt at the same
            // position.
            restartSound(audioStreamType);
        }

        @Override
        public void onAudioRouteChanged(RoutedPlaybackModel model,
                AudioStreamRouter.AudioRoute route) {
            // Routes without a case here leave textResId at 0, so no toast is shown for them.
            int textResId = 0;
            switch (route) {
            case EARPIECE:
                textResId = R.string.audio_routed_earpiece;
                break;
            case WIRED_HEADSET:
                textResId = R.string.audio_routed_wired_headset;
                break;
            case WIRELESS_A2DP:
                textResId = R.string.audio_routed_bluetooth_a2dp;
                break;
            case WIRELESS_SCO:
                textResId = R.string.audio_routed_bluetooth_sco;
                break;
            }
            if (textResId != 0 && m_showToastNotification) {
                Toast.makeText(getContext(), textResId, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public boolean isLoadingAudio(Message message, Context context) {
        try {
            // A voicemail or fax with no stored audio counts as still loading, and so does any
            // storage failure; other message types give false. For example, a VoicemailMessage
            // gives true until its audio is stored, then false.
            return (message instanceof VoicemailMessage ||
                    message instanceof FaxMessage) &&
                    !m_audioStorage.audioExists(context,  message.getId());
        } catch (StorageUnavailableException e) {
            return true;
        }
    }

    public boolean transcriptionsEnabled() {
        // Read from a boolean resource, so it is fixed by the build's resources rather than by a
        // user preference.
        return getContext().getResources().getBoolean(R.bool.allow_transcriptions);
    }

    public boolean autoPlayAudio() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // Defaults to false when the preference has never been set, so audio does not start on
        // activation.
        return prefs.getBoolean(PreferenceNames.AutoplayEnabled, false);
    }

    /**
     * @return Whether or not to prompt the user before deleting voicemails.
     */
    public boolean askBeforeDelete(){
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // Defaults to true, so the user is prompted until they turn the prompt off.
        return prefs.getBoolean(PreferenceNames.AskBeforeDelete,true);
    }

    // //////////////////////////////////////////////////////////////////////////
    // Preferences methods
    // //////////////////////////////////////////////////////////////////////////

    public void setSpeakerButtonPrefState(boolean isEnabled) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        prefs.edit();

        // commit writes synchronously; the value is read back by getSpeakerButtonPrefState, which
        // defaults to true.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("speakerButtonState", isEnabled);
        editor.commit();
    }

    public boolean getSpeakerButtonPrefState() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("speakerButtonState", true);
    }

    public void setWelcomeMessageState(boolean state) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        prefs.edit();

        // Stored under welcomeMessageAdded; getWelcomeMessageState reads it with a default of
        // false.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(
                "welcomeMessageAdded", state);
        editor.commit();
    }

    public boolean getWelcomeMessageState() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("welcomeMessageAdded", false);
    }
}
