/*
 * Lets the user record a short mono clip into a temporary WAV file, play back either that file or
 * an old one passed in, and hand the new file's path to a next activity. Three states, IDLE,
 * RECORDING and PLAYBACK, drive the screen. setState resets the position and duration, starts a
 * duration probe on return to IDLE, and then onStateChanged redraws every control from the state
 * and the two files. play and record start the MediaPlayer or the AudioRecorder. Their callbacks,
 * the stop button and onStop all lead to onStopped, which stops polling or releases the recorder
 * and goes back to IDLE.
 */
package com.fenleren.vvm.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenleren.android.common.audio.recorder.AbstractAudioRecorderListener;
import com.fenleren.android.common.audio.recorder.AudioRecorder;
import com.fenleren.android.common.audio.recorder.AudioRecorder.RecorderState;
import com.fenleren.android.common.audio.recorder.Raw2WavFileOutputStream;
import com.fenleren.android.common.utils.Paths;
import com.fenleren.android.common.utils.Platform;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.wizard.BaseWizardActivity;
import com.fenleren.vvm.android.exceptions.ErrorMessage;
import com.fenleren.vvm.android.exceptions.Exception2MessageMap;
import com.fenleren.vvm.android.misc.PlatformSdk8;

import java.io.File;
import java.io.IOException;

/**
 * "Recording Audio" wizard step activity.
 */
public class RecordingActivity extends BaseWizardActivity {

    /**
     * These intent extra keys are looked up from string resources in onCreate and stay null until
     * then. onNextClicked reads them again to find the file key and the next intent.
     */
    public String EXTRA_TITLE = null;
    public String EXTRA_ENTITY = null;
    public String EXTRA_PLAYBACK_ONLY = null;
    public String EXTRA_OLD_FILE = null;
    public String EXTRA_NEXT_INTENT = null;
    public String EXTRA_NEW_FILE_KEY = null;

    /**
     * The recording format is 8000 Hz, one channel, 16-bit PCM, which comes to 8000 × 2 × 1 =
     * 16000 bytes per second of audio.
     */
    private static final int REC_AUDIO_SOURCE = MediaRecorder.AudioSource.DEFAULT;
    private static final int REC_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int REC_FREQUENCY = 8000;
    private static final int REC_CHANNELS = 1;

    /**
     * The recording limit is 60000 ms, one minute. It is also the progress bar maximum while
     * recording. The 200 ms interval paces player polling and is also passed to the recorder.
     */
    private static final int REC_MAX_DURATION = 60000;
    private static final int POSITION_UPDATE_INTERVAL_MS = 200;
    /**
     * Dialog id shared by showDialog in onRecordClicked and onCreateDialog.
     */
    private static final int NO_MICROPHONE_FEATURE = 1;

    private TextView m_errorTextView;
    private TextView m_messageTextView;
    private ImageView m_micImageView;
    private TextView m_audioDurationTextView;
    private TextView m_audioPositionTextView;
    private ProgressBar m_playProgressBar;
    private ProgressBar m_recProgressBar;
    private Button m_playButton;
    private Button m_recordButton;
    private Button m_stopButton;

    private Handler m_handler;
    private String m_entityName;
    private MediaPlayer m_player;
    private AudioRecorder m_recorder;

    private AudioState m_audioState = AudioState.IDLE;
    /**
     * Both values are in milliseconds. onAudioPositionOrDurationChanged turns them into the labels
     * and the progress bar values.
     */
    private int m_audioDuration = 0;
    private int m_audioPosition = 0;

    private boolean m_playbackOnly = false; // disables recording

    /**
     * m_oldFile comes from an intent extra. m_newFile is created by the first record call and
     * reused by every later take.
     */
    private File m_oldFile = null; // optional
    private File m_newFile = null;

    @Override
    protected View onCreateWizardContentView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        return inflater.inflate(R.layout.recording, null);
    }

    @Override
    protected ViewContainerType getViewContainerType() {
        return ViewContainerType.SCROLLVIEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Next stays disabled until onStateChanged finds a playable new file.
        setNextEnabled(false);
        setNextText(R.string.recording_save);
        setPrevText(R.string.cancel);

        m_errorTextView = (TextView) findViewById(R.id.error_text);
        m_messageTextView = (TextView) findViewById(R.id.message_text);
        m_micImageView = (ImageView) findViewById(R.id.mic_image);
        m_audioDurationTextView = (TextView) findViewById(R.id.audio_duration);
        m_audioPositionTextView = (TextView) findViewById(R.id.audio_position);
        m_playProgressBar = (ProgressBar) findViewById(R.id.audio_play_progress_bar);
        m_recProgressBar = (ProgressBar) findViewById(R.id.audio_rec_progress_bar);
        m_playButton = (Button) findViewById(R.id.play);
        m_recordButton = (Button) findViewById(R.id.record);
        m_stopButton = (Button) findViewById(R.id.stop);

        EXTRA_TITLE = getResources().getString(R.string.wizard_title);
        EXTRA_ENTITY = getResources().getString(R.string.entity_name);
        EXTRA_PLAYBACK_ONLY = getResources().getString(R.string.playback_only);
        EXTRA_OLD_FILE = getResources().getString(R.string.old_file);
        EXTRA_NEXT_INTENT = getResources().getString(R.string.next_intent);
        EXTRA_NEW_FILE_KEY = getResources().getString(R.string.newfile_key);

        Intent intent = getIntent();
        String title = getString(R.string.recording_default_title);
        if (intent.hasExtra(EXTRA_TITLE)) {
            title = intent.getStringExtra(EXTRA_TITLE);
        }
        setTitleText(title);

        m_entityName = getString(R.string.recording_default_entity);
        if (intent.hasExtra(EXTRA_ENTITY)) {
            m_entityName = intent.getStringExtra(EXTRA_ENTITY);
        }
        // The presence of this extra alone, whatever its value, relabels the back button from
        // cancel to previous.
        if (intent.hasExtra(EXTRA_PLAYBACK_ONLY)) {
            m_playbackOnly = intent.getBooleanExtra(EXTRA_PLAYBACK_ONLY, false);
            setPrevText(R.string.prev_button);
        }
        if (intent.hasExtra(EXTRA_OLD_FILE)) {
            String oldFilePath = intent.getStringExtra(EXTRA_OLD_FILE);
            if (oldFilePath != null) {
                m_oldFile = new File(oldFilePath);
            }
        }

        // A Handler built with no arguments is bound to the current thread's looper, so position
        // polling runs on the UI thread.
        m_handler = new Handler();
        m_player = new MediaPlayer();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // This triggers the first duration probe and full UI refresh, so it must come after the
        // views and m_player exist.
        setState(AudioState.IDLE);
    }

    @Override
    protected void onDestroy() {
        // The player always exists from onCreate. The recorder exists only between record and
        // onStopped, hence the null check.
        m_player.release();
        if (m_recorder != null) {
            m_recorder.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any recording or playback and returns to IDLE.
        stop();
    }

    /**
     * Null and missing files also count as not playable.
     */
    protected boolean isFilePlayable(File file) {
        // The recorder writes the WAV header at once, so only a longer file holds audio.
        return (file != null && file.exists() && file.length() > Raw2WavFileOutputStream.HEADER_SIZE);
    }

    /**
     * The newly recorded file comes first, then the old file. The result is null when neither
     * holds audio.
     */
    protected File getCurrentAudioFile() {
        return (isFilePlayable(m_newFile)
            ? m_newFile : isFilePlayable(m_oldFile)
            ? m_oldFile : null);
    }

    /**
     * A separate MediaPlayer is used to learn the length, so m_player is left alone. The result is
     * applied only if the screen is still IDLE when preparation ends, so a late result cannot
     * overwrite the duration set by playback or recording. The probe player is released on
     * success, on error, and when setDataSource fails.
     */
    protected void calculateAudioDurationAsync() {
        final File file = getCurrentAudioFile();
        if (file != null) {
            final MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(file.getAbsolutePath());
                mp.setOnPreparedListener(new OnPreparedListener() {
                    @Override public void onPrepared(MediaPlayer mp) {
                        if (m_audioState == AudioState.IDLE) {
                            m_audioDuration = mp.getDuration();
                            onAudioPositionOrDurationChanged();
                        }
                        mp.release();
                    }
                });
                mp.setOnErrorListener(new OnErrorListener() {
                    @Override public boolean onError(MediaPlayer mp,
                            int what, int extra) {
                        mp.release();
                        return false;
                    }
                });
                mp.prepareAsync();
            } catch (IOException ex) {
                mp.release();
                setError(getString(R.string.recording_error_duration,
                        m_entityName), ex);
            }
        }
    }


    /**
     * RECORDING sets the duration to the 60000 ms limit so the bar fills toward the cap. IDLE
     * zeroes both values and re-probes the current file, whose length arrives later. PLAYBACK
     * leaves both values to the position poller.
     */
    protected void setState(AudioState newState) {
        m_audioState = newState;
        if (newState == AudioState.RECORDING) {
            m_audioDuration = REC_MAX_DURATION;
            m_audioPosition = 0;
        } else if (newState == AudioState.IDLE) {
            m_audioDuration = 0;
            m_audioPosition = 0;
            calculateAudioDurationAsync();
        }
        onStateChanged();
    }

    /**
     * Updates entire UI, rather noisy, but easy to maintain.
     */
    void onStateChanged() {
        onAudioPositionOrDurationChanged();
        onUpdateMessage();
        onUpdatePlaybackControls();
        onUpdateProgressBars();
        onUpdateMicrophoneIcon();
        // Only a new recording enables Next. A playable old file alone does not.
        setNextEnabled(m_audioState != AudioState.RECORDING && isFilePlayable(m_newFile));
    }

    protected void onUpdatePlaybackControls() {
        if (m_audioState == AudioState.IDLE) {
            // Play needs a file that holds audio. Record is disabled in playback-only mode.
            m_playButton.setEnabled(getCurrentAudioFile() != null);
            m_recordButton.setEnabled(!m_playbackOnly);
            m_stopButton.setEnabled(false);
        } else {
            m_playButton.setEnabled(false);
            m_recordButton.setEnabled(false);
            m_stopButton.setEnabled(true);

            if (m_audioState == AudioState.RECORDING) {
                // The stop button gets a different background for stopping a recording and for
                // stopping playback.
                m_stopButton.setBackgroundResource(R.drawable.ra_stop_rec_btn);
            } else {
                m_stopButton.setBackgroundResource(R.drawable.ra_stop_play_btn);
            }
        }
    }

    protected void onUpdateProgressBars() {
        // Both bars are hidden first so exactly one is shown. The playback bar also shows in IDLE.
        m_playProgressBar.setVisibility(View.GONE);
        m_recProgressBar.setVisibility(View.GONE);

        if (m_audioState == AudioState.RECORDING) {
            m_recProgressBar.setVisibility(View.VISIBLE);
        } else {
            m_playProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void onUpdateMicrophoneIcon() {
        // fade-in or fade-out the mic image
        if (m_audioState == AudioState.RECORDING) {
            // Alpha runs from 0 to 255. At 75 the icon is drawn at about 29% opacity.
            m_micImageView.setAlpha(255);
        } else {
            m_micImageView.setAlpha(75);
        }
    }

    protected void onUpdateMessage() {
        // The error view is hidden on every redraw. A setError call must therefore come after any
        // state change, or the error is hidden again at once.
        m_errorTextView.setVisibility(View.GONE);

        if (m_audioState == AudioState.RECORDING) {
            m_messageTextView.setVisibility(View.GONE);
        } else {
            m_messageTextView.setVisibility(View.VISIBLE);
            // In playback-only mode, only the old file is checked. If it holds no audio, an error
            // takes the place of the message.
            if (m_playbackOnly && !isFilePlayable(m_oldFile)) {
                setError(getString(
                        R.string.recording_error_nothing_to_play, m_entityName));
            } else {
                String msg;
                // The message is chosen in priority order: a new file is ready, playback-only, an
                // old file can be played or replaced, and then a plain prompt to record.
                if (isFilePlayable(m_newFile)) {
                    msg = getString(
                            R.string.recording_msg_new_file_ready, m_entityName);
                } else if (m_playbackOnly) {
                    msg = getString(
                            R.string.recording_msg_playback_only, m_entityName);
                } else if (isFilePlayable(m_oldFile)) {
                    msg = getString(
                            R.string.recording_msg_play_or_record_new, m_entityName);
                } else {
                    msg = getString(
                            R.string.recording_msg_record_new, m_entityName);
                }
                if (msg != null) {
                    m_messageTextView.setVisibility(View.VISIBLE);
                    m_messageTextView.setText(msg);
                } else {
                    m_messageTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void onAudioPositionOrDurationChanged() {
        String durationFormat = getString(R.string.recording_audio_duration_format);
        String positionFormat = getString(R.string.recording_audio_position_format);

        // Milliseconds are cut to whole seconds and split into minutes and seconds. For example,
        // 75400 ms gives 75 s, which is formatted with 1 and 15.
        int duration = (int) (m_audioDuration / 1000);
        int position = (int) (m_audioPosition / 1000);

        m_audioDurationTextView.setText(
                String.format(durationFormat, (duration / 60), (duration % 60)));
        m_audioPositionTextView.setText(
                String.format(positionFormat, (position / 60), (position % 60)));

        // The bar maximum and progress both use milliseconds, so the bar fills in proportion to
        // position over duration.
        if (m_audioState == AudioState.RECORDING) {
            m_recProgressBar.setMax(m_audioDuration);
            m_recProgressBar.setProgress(m_audioPosition);
        } else {
            m_playProgressBar.setMax(m_audioDuration);
            m_playProgressBar.setProgress(m_audioPosition);
        }
    }

    /**
     * The description and the message mapped from the exception are joined through a format
     * resource.
     */
    protected void setError(String descr, Throwable ex) {
        ErrorMessage exMsg = Exception2MessageMap.getMessage(ex);
        String format = getString(R.string.recording_error_descr_with_exception_format);
        String error = String.format(format, descr, exMsg.toString());
        setError(error);
    }

    protected void setError(int resId) {
        setError(getString(resId));
    }

    /**
     * The error replaces the message. The next onUpdateMessage hides the error again.
     */
    protected void setError(String msg) {
        m_messageTextView.setVisibility(View.GONE);
        m_errorTextView.setVisibility(View.VISIBLE);
        m_errorTextView.setText(msg);
    }

    protected void clearError() {
        m_errorTextView.setVisibility(View.GONE);
        m_messageTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The updater runs once at once and then reposts itself every 200 ms on m_handler until
     * stopPlayerPositionTracking removes it.
     */
    protected void startPlayerPositionTracking() {
        m_playerPositionUpdater.run();
    }

    protected void stopPlayerPositionTracking() {
        m_handler.removeCallbacks(m_playerPositionUpdater);
        // This is one last refresh after polling ends. A player that is no longer playing has its
        // position reset to 0 here.
        updatePlayerPosition();
    }

    protected void updatePlayerPosition() {
        if (!m_player.isPlaying()) {
            m_audioPosition = 0;
        } else {
            m_audioPosition = m_player.getCurrentPosition();
        }
        // MediaPlayer.getDuration returns -1 when the length is unknown, so negative values are
        // clamped to 0.
        m_audioDuration = m_player.getDuration();
        if (m_audioDuration < 0) {
            m_audioDuration = 0;
        }
        onAudioPositionOrDurationChanged();
    }

    protected void updateRecorderPosition(long curDuration,
            @SuppressWarnings("unused") long maxDuration) {
        // The narrowing cast is harmless because recordings are capped at 60000 ms.
        m_audioPosition = (int) curDuration;
        onAudioPositionOrDurationChanged();
    }

    enum AudioState {
        IDLE, RECORDING, PLAYBACK
    }

    private final Runnable m_playerPositionUpdater = new Runnable() {
        @Override
        public void run() {
            updatePlayerPosition();
            m_handler.postDelayed(this, POSITION_UPDATE_INTERVAL_MS);
        }
    };

    /**
     * reset returns the player to its idle state so a new data source can be set on every call.
     * The state changes to PLAYBACK right after prepareAsync, before any audio plays. onPrepared
     * then starts playback and polling. A failing setDataSource shows an error and leaves the
     * state unchanged.
     */
    private void play() {
        try {
            m_player.reset();
            File file = getCurrentAudioFile();
            if (file != null) {
                m_player.setDataSource(file.getAbsolutePath());
                m_player.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        m_player.start();
                        startPlayerPositionTracking();
                    }
                });
                m_player.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // onStopped runs before setError because its state change redraws the
                        // message area. In the other order, the error would be hidden.
                        onStopped();
                        setError(getString(
                                R.string.recording_error_media_player, what));
                        // Returning true keeps the player from also invoking the completion
                        // listener, which would hide the error again.
                        return true;
                    }
                });
                m_player.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onStopped();
                    }
                });
                m_player.prepareAsync();
                setState(AudioState.PLAYBACK);
            } else {
                setError(getString(
                        R.string.recording_error_nothing_to_play, m_entityName));
            }
        } catch (IOException ex) {
            setError(getString(R.string.recording_error_start_playback), ex);
        }
    }

    /**
     * The temp WAV file is created once in the app's temp directory. Later takes are given the
     * same path. Any earlier recorder is released before a new one is built.
     */
    private void record() {
        if (m_newFile == null) {
            try {
                File tmpFile = File.createTempFile("rec-", ".wav", Paths
                        .getAppTmpDir(this));
                m_newFile = tmpFile;
            } catch (IOException ex) {
                setError(getString(R.string.recording_error_temp_file), ex);
                return;
            }
        }

        if (m_recorder != null) {
            m_recorder.release();
        }
        m_recorder = new AudioRecorder(m_newFile, REC_AUDIO_SOURCE,
                REC_FREQUENCY, REC_CHANNELS, REC_AUDIO_FORMAT,
                REC_MAX_DURATION, POSITION_UPDATE_INTERVAL_MS);

        // Progress callbacks update the position. Errors and the return to idle both end in
        // onStopped, which releases the recorder and resets the state.
        m_recorder.addProxyListener(new AbstractAudioRecorderListener() {
            @Override
            public void onRecordingProgress(AudioRecorder recorder, int size,
                    int maxSize, long duration, long maxDuration) {
                updateRecorderPosition(duration, maxDuration);
            }

            @Override
            public void onError(AudioRecorder recorder,
                    RecorderState oldState, Throwable error) {
                // As in play, onStopped comes first so that its redraw does not hide the error set
                // next.
                onStopped();
                setError(getString(R.string.recording_error_recorder), error);
            }

            @Override
            public void onRecording(AudioRecorder recorder,
                    RecorderState oldState) {
                RecordingActivity.this.onStateChanged();
            }

            @Override
            public void onIdle(AudioRecorder recorder, RecorderState oldState) {
                RecordingActivity.this.onStateChanged();
                onStopped();
            }
        });

        m_recorder.startRecording();
        // The state is set after recording has begun, so the Next button and controls switch to
        // recording mode only once the recorder is started.
        setState(AudioState.RECORDING);
    }

    /**
     * In PLAYBACK only the player is stopped. Otherwise any existing recorder is stopped.
     * onStopped always runs afterward, so even a call in IDLE re-probes the duration and redraws.
     */
    private void stop() {
        if (m_audioState == AudioState.PLAYBACK) {
            m_player.stop();
        } else if (m_recorder != null) {
            m_recorder.stopRecording();
        }
        onStopped();
    }

    /**
     * This can run more than once for one stop, for example from stop and again from the
     * recorder's onIdle callback. Because m_recorder is set to null after release, the recorder is
     * never released twice.
     */
    private void onStopped() {
        if (m_audioState == AudioState.PLAYBACK) {
            stopPlayerPositionTracking();
        } else if (m_recorder != null) {
            m_recorder.release();
            m_recorder = null;
        }
        setState(AudioState.IDLE);
    }

    public void onPlayClicked(View v) {
        play();
    }

    public void onRecordClicked(View v) {
        // The microphone check runs only on SDK level 8 and above. Older platforms record without
        // checking.
        if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
            PlatformSdk8 platform = new PlatformSdk8();
            if (!platform.getMicrophoneExists(this)) {
                showDialog(NO_MICROPHONE_FEATURE);
                return;
            }
            record();
        } else {
            record();
        }
    }

    public void onStopClicked(View v) {
        stop();
    }

    /**
     * Cancelling deletes the new recording, if any, and leaves the old file untouched before
     * returning RESULT_CANCELED.
     */
    @Override
    protected void onPrevClicked() {
        super.onPrevClicked();
        if (m_newFile != null && m_newFile.exists()) {
            m_newFile.delete();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Only a playable new recording is passed on. Its absolute path is added to the next intent
     * under the key taken from the launching intent.
     */
    @Override
    protected void onNextClicked() {
        if (isFilePlayable(m_newFile)) {
            Intent curIntent = getIntent();
            String newFileKey = curIntent.getStringExtra(EXTRA_NEW_FILE_KEY);
            Intent intent = curIntent.getParcelableExtra(EXTRA_NEXT_INTENT);
            intent.putExtra(newFileKey, m_newFile.getAbsolutePath());
            startNextActivity(intent);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case NO_MICROPHONE_FEATURE:
                AlertDialog.Builder no_microphone = new AlertDialog.Builder(this);
                String title = getString(R.string.no_microphone_available);
                String message = getString(R.string.no_microphone_available_msg);
                no_microphone.setTitle(title);
                no_microphone.setMessage(message);
                no_microphone.setCancelable(true);

                // A button with a null listener only dismisses the dialog.
                no_microphone.setNegativeButton(getString(R.string.ok), null);
                dialog = no_microphone.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }
}
