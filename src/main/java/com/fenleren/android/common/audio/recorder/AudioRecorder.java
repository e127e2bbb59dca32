/*
 * Records from an Android AudioRecord device into a WAV file on a background thread and reports
 * state changes and progress to listeners. startRecording moves from IDLE through
 * STARTING_RECORDING to RECORDING, opens the output stream, sizes and starts the device, then
 * spawns a thread. That thread copies device reads into the stream until the state leaves
 * RECORDING, the device stops or the stream's capacity is reached. stopRecording only changes
 * state and stops the device; the thread closes the file and returns to IDLE. State lives in
 * m_state under m_stateLock and changes only through setState, which rejects pairs missing from
 * VALID_STATE_TRANSITIONS.
 */
package com.fenleren.android.common.audio.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import com.fenleren.android.common.audio.WavInfo;
import com.fenleren.android.common.events.Event;
import com.fenleren.android.common.events.EventSource;
import com.fenleren.android.common.utils.Pair;
import com.fenleren.android.common.utils.Streams;
import com.fenleren.android.common.utils.Tags;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AudioRecorder extends EventSource<AudioRecorderListener> {
    private static final String TAG = Tags.getTag(AudioRecorder.class);
    /**
     * The device buffer is at least this many times the minimum size AudioRecord reports for the
     * configuration.
     */
    private static final int MIN_SIZE_MULTIPLIER = 2;
    /**
     * The device buffer must also hold this many progress-interval reads, so several updates'
     * worth of audio can queue while the thread writes.
     */
    private static final int MIN_DELTA_COUNT = 5;
    /**
     * Allowed (old, new) state pairs. Every state except ERROR may go to ERROR, and ERROR leads
     * only to IDLE, so after a failure clearError must run before startRecording can succeed.
     */
    private static final Set<StateTransition> VALID_STATE_TRANSITIONS;
    static {
        Set<StateTransition> transitions = new HashSet<StateTransition>();
        transitions.add(new StateTransition(RecorderState.IDLE, RecorderState.STARTING_RECORDING));
        transitions.add(new StateTransition(RecorderState.STARTING_RECORDING, RecorderState.RECORDING));
        transitions.add(new StateTransition(RecorderState.RECORDING, RecorderState.STOPPING_RECORDING));
        transitions.add(new StateTransition(RecorderState.STOPPING_RECORDING, RecorderState.IDLE));
        transitions.add(new StateTransition(RecorderState.ERROR, RecorderState.IDLE));

        transitions.add(new StateTransition(RecorderState.STOPPING_RECORDING, RecorderState.ERROR));
        transitions.add(new StateTransition(RecorderState.RECORDING, RecorderState.ERROR));
        transitions.add(new StateTransition(RecorderState.STARTING_RECORDING, RecorderState.ERROR));
        transitions.add(new StateTransition(RecorderState.IDLE, RecorderState.ERROR));

        VALID_STATE_TRANSITIONS = Collections.unmodifiableSet(transitions);
    }

    public enum RecorderState {
        IDLE,
        STARTING_RECORDING,
        RECORDING,
        STOPPING_RECORDING,
        ERROR
    }

    /**
     * Links stream callbacks to the recorder: reaching the stream's size limit stops recording,
     * and progress is re-fired as a recorder event. Both run on the thread that writes to the
     * stream, here the recording thread.
     */
    class RecordingProgressListener extends Raw2WavFileOutputStream.AbstractProgressListener {
        @Override
        public void onEof(Raw2WavFileOutputStream sender) {
            stopRecording();
        }

        @Override
        public void onProgress(Raw2WavFileOutputStream sender, int size, int maxSize, long duration, long maxDuration) {
            AudioRecorder.this.onProgress(size, maxSize, duration, maxDuration);
        }
    }

    /**
     * Used as a set element, so lookups in VALID_STATE_TRANSITIONS rely on Pair's equals and
     * hashCode comparing both states.
     */
    static class StateTransition extends Pair<RecorderState, RecorderState> {
        public StateTransition(RecorderState oldState, RecorderState newState) {
            super(oldState, newState);
        }
    }

    /**
     * Base for events fired by this recorder; each reports the recorder's listener class.
     */
    protected abstract class AudioRecorderEvent implements Event<AudioRecorderListener> {
        @Override
        public Class<AudioRecorderListener> getListenerClass() {
            return AudioRecorder.this.getListenerClass();
        }
    }

    final File m_file;
    final int m_source;
    final int m_channelNumber;
    final int m_samplePerSec;
    final int m_audioFormat;
    final int m_channelConfig;
    final long m_maxDuration;
    final long m_updateDelta;
    final int m_bitsPerSample;
    /**
     * Guards m_state and m_error; setState, setError, clearError and the state getters all hold
     * it.
     */
    Object m_stateLock = new Object();
    /**
     * The thread, stream and device are created in startRecording, used by the recording thread
     * and emptied by releaseResources.
     */
    Thread m_recordingThread;
    RecorderState m_state = RecorderState.IDLE;
    RawPcm2WavFileOutputStream m_recordingStream;
    AudioRecord m_recorder;
    /**
     * The failure that put the recorder into ERROR; clearError resets it.
     */
    Throwable m_error = null;

    public AudioRecorder(File file, int sourceId, int samplePerSec, int channelNumber, int audioFormat) {
        // -1 is passed to the stream as the max duration.
        this(file, sourceId, samplePerSec, channelNumber, audioFormat, -1);
    }

    public AudioRecorder(File file, int sourceId, int samplePerSec, int channelNumber, int audioFormat, long maxDuration) {
        // 200 is the default progress interval, in the same unit as the max duration.
        this(file, sourceId, samplePerSec, channelNumber, audioFormat, maxDuration, 200L);
    }

    public AudioRecorder(File file, int sourceId, int samplePerSec, int channelNumber, int audioFormat, long maxDuration, long updateDelta) {
        super();
        m_file = file;
        m_source = sourceId;
        m_samplePerSec = samplePerSec;
        m_channelNumber = channelNumber;
        m_audioFormat = audioFormat;
        m_maxDuration = maxDuration;
        m_updateDelta = updateDelta;

        // Only 8- and 16-bit PCM are accepted; the bit depth derived here feeds the WAV header and
        // size conversions.
        switch (m_audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                m_bitsPerSample = 16;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                m_bitsPerSample = 8;
                break;
            default:
                throw new IllegalArgumentException("AudioFormat is not supported");
        }
        // Maps the channel count onto Android's input channel mask; only 1 and 2 are accepted.
        switch(channelNumber) {
            case 1:
                m_channelConfig = AudioFormat.CHANNEL_IN_MONO;
                break;
            case 2:
                m_channelConfig = AudioFormat.CHANNEL_IN_STEREO;
                break;
            default:
                throw new IllegalArgumentException("Channel number is invalid.");
        }
    }

    /**
     * deltaBufferSize is the byte size of one progress interval, so each read carries about one
     * interval of audio. The loop re-checks state, interrupt flag, device state and stream
     * capacity before every read. Afterwards, moving to STOPPING_RECORDING does nothing if
     * stopRecording already did it. Any Throwable instead frees resources and switches to ERROR.
     */
    private void recordingThread(int deltaBufferSize) {
        try {
            byte[] deltaBuffer = new byte[deltaBufferSize];

            while (RecorderState.RECORDING.equals(getState())
                    && !Thread.interrupted() //If thread is running
                    && m_recorder != null && m_recorder.getState() == AudioRecord.STATE_INITIALIZED //If recorder is initialized
                    && m_recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING //If recording.
                    && m_recordingStream != null && !m_recordingStream.isMaxCapacityReached())
            {
                // AudioRecord.read returns a negative error code on failure, which ends the loop
                // the same way as a normal stop.
                int readSize = m_recorder.read(deltaBuffer, 0, deltaBufferSize);
                if (readSize < 0) {
                    //TODO: should log this event and inspect "readSize" value.
                    break;
                }
                // Writes only the bytes actually read. At its size limit the stream may trim the
                // data and fire onEof, which calls stopRecording from this same thread.
                m_recordingStream.write(deltaBuffer, 0, readSize);
            }

            //Stopping recording.
            setState(RecorderState.STOPPING_RECORDING);

            if (null != m_recordingStream) {
                m_recordingStream.close();
            }
            if (null != m_recorder) {
                try {
                    m_recorder.stop();
                } catch (IllegalStateException e) {
                    //Ignore failure to stop recorder. Proably it's already stopped.
                }
            }

            // releaseResources also interrupts m_recordingThread, which here is this thread
            // itself; that only sets its flag just before it finishes.
            releaseResources();

            setState(RecorderState.IDLE);

        } catch (Throwable e) {
            // Resources are freed before the switch to ERROR, a transition allowed from every
            // other state.
            releaseResources();
            setError(e);
        }
    }

    /**
     * Each field is read, nulled, and then disposed, so repeated calls are harmless. It is called
     * both at start and from the recording thread.
     */
    private void releaseResources() {
        //Disposing all resources.
        RawPcm2WavFileOutputStream recordingStream = m_recordingStream;
        // The field is emptied before closing, so the loop's null check and a second call both see
        // no stream.
        m_recordingStream = null;
        if (null != recordingStream) {
            Streams.closeQuietly(recordingStream);
        }

        AudioRecord recorder = m_recorder;
        m_recorder = null;
        if (null != recorder) {
            // Only an initialized AudioRecord is stopped and released; one that failed to
            // initialize is just dropped.
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        recorder.stop();
                    }
                    recorder.release();
                } catch (IllegalStateException e) {
                    //Ignore - recorder already stopped.
                }
            }
        }

        // Only interrupts and never joins, so this can run on the recording thread itself;
        // release() is what waits for the thread.
        Thread thread = m_recordingThread;
        m_recordingThread = null;
        if (null != thread) {
            thread.interrupt();
        }
    }

    private void setError(Throwable ex) {
        Log.e(TAG, "Error occured during recording.", ex);

        synchronized (m_stateLock) {
            // m_error is assigned before the state change, so the ERROR event reads this error
            // rather than an old one.
            m_error = ex;

            setState(RecorderState.ERROR);
        }
    }

    /** Set state - this method also calls onStateChanged event method if old and new states are different. */
    private void setState(RecorderState newState) {
        // Setting the current state again does nothing, so stopRecording and the thread can both
        // request STOPPING_RECORDING. Listeners are notified while m_stateLock is held.
        synchronized (m_stateLock) {
            if (!m_state.equals(newState)) {
                RecorderState oldState = m_state;
                StateTransition transition = new StateTransition(oldState, newState);
                // E.g. RECORDING to STARTING_RECORDING is not in the set, so it throws
                // IllegalStateException and the state stays RECORDING.
                if (!VALID_STATE_TRANSITIONS.contains(transition)) {
                    String message = String.format("Ivalid state transition: %s -> %s", oldState.name(), newState.name());
                    throw new IllegalStateException(message);
                }

                m_state = newState;
                onStateChanged(oldState, newState);
            }
        }
    }

    /**
     * Acts only in ERROR; in any other state the call does nothing.
     */
    public void clearError() {
        synchronized (m_stateLock) {
            if (RecorderState.ERROR.equals(m_state)) {
                m_error = null;
                setState(RecorderState.IDLE);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (m_recorder != null) {
                m_recorder.release();
            }
        } finally {
            super.finalize();
        }
    }

    public int getAudioFormat() {
        return m_audioFormat;
    }

    public int getAudioSource() {
        return m_source;
    }

    public int getBitsPerSample() {
        return m_bitsPerSample;
    }

    /**
     * 16 bits gives 2 and 8 gives 1, the only two depths the constructor allows.
     */
    public int getBytesPerSample() {
        return m_bitsPerSample / 8;
    }

    public int getChannelConfig() {
        return m_channelConfig;
    }

    public int getChannelNumber() {
        return m_channelNumber;
    }

    public Throwable getError() {
        synchronized (m_stateLock) {
            return m_error;
        }
    }

    public File getFile() {
        return m_file;
    }

    @Override
    protected Class<AudioRecorderListener> getListenerClass() {
        return AudioRecorderListener.class;
    }

    public long getMaxDuration() {
        return m_maxDuration;
    }

    public int getSamplePerSec() {
        return m_samplePerSec;
    }

    public RecorderState getState() {
        synchronized (m_stateLock) {
            return m_state;
        }
    }

    public long getUpdateDelta() {
        return m_updateDelta;
    }

    public boolean isRecording() {
        synchronized (m_stateLock) {
            return m_state.equals(RecorderState.RECORDING);
        }
    }

    /**
     * Re-fires the stream's progress figures unchanged as a recorder event.
     */
    protected void onProgress(final int size, final int maxSize, final long duration, final long maxDuration) {
        fireEvent(new AudioRecorderEvent() {
            @Override
            public void fireEvent(AudioRecorderListener listener) {
                listener.onRecordingProgress(AudioRecorder.this, size, maxSize, duration, maxDuration);
            }
        }, size, maxSize, duration, maxDuration);
    }

    /**
     * Calls onStateChanged first and then the callback matching newState. The ERROR case reads
     * m_error at the moment the event is delivered.
     */
    protected void onStateChanged(final RecorderState oldState, final RecorderState newState) {
        fireEvent(new AudioRecorderEvent() {

            @Override
            public void fireEvent(AudioRecorderListener listener) {
                listener.onStateChanged(AudioRecorder.this, oldState, newState);

                switch (newState)
                {
                    case IDLE:
                        listener.onIdle(AudioRecorder.this, oldState);
                        break;
                    case STARTING_RECORDING:
                        listener.onStartingRecording(AudioRecorder.this, oldState);
                        break;
                    case ERROR:
                        listener.onError(AudioRecorder.this, oldState, m_error);
                        break;
                    case RECORDING:
                        listener.onRecording(AudioRecorder.this, oldState);
                        break;
                    case STOPPING_RECORDING:
                        listener.onStoppingRecording(AudioRecorder.this, oldState);
                        break;
                    default:
                        break;
                }
            }
        }, oldState, newState);
    }

    /**
     * Stops recording, waits for the recording thread unless called from it, then releases any
     * device still held. A failed stopRecording, e.g. from IDLE, is ignored. If interrupted while
     * waiting, the interrupt flag is restored and the method returns without releasing.
     */
    public void release() {
        stopRecording();
        Thread thread = m_recordingThread;
        // A thread joining itself would block forever.
        if (null != thread && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        AudioRecord recorder = m_recorder;
        if (null != recorder) {
            recorder.release();
        }
    }

    /**
     * Returns false with no change if a start is already under way or the current state cannot
     * move to STARTING_RECORDING (RECORDING, STOPPING_RECORDING or ERROR). Any later failure frees
     * resources, stores the error, sets ERROR and returns false.
     */
    public boolean startRecording() {
        try {
            synchronized (m_stateLock) {
                // getState takes m_stateLock again, which Java's reentrant monitors allow.
                if (RecorderState.STARTING_RECORDING.equals(getState())) return false;
                setState(RecorderState.STARTING_RECORDING);
            }
        } catch (IllegalStateException ex) {
            Log.e(TAG, "Illegal state to start recording.", ex);
            return false;
        }

        try {
            // Clears anything left from an earlier session before creating new objects.
            releaseResources();

            m_recordingStream = new RawPcm2WavFileOutputStream(m_file, m_channelNumber, m_samplePerSec, m_bitsPerSample, m_maxDuration);
            m_recordingStream.setProgressListener(new RecordingProgressListener(), m_updateDelta);

            int bufferSize = AudioRecord.getMinBufferSize(m_samplePerSec, m_channelConfig, m_audioFormat);
            // getMinBufferSize returns a negative error code for settings the device cannot use.
            if (bufferSize < 0) {
                throw new IllegalArgumentException("Unsupported recorder configuration.");
            }

            //For stable work minimal buffer size is "bufferSize * MIN_SIZE_MULTIPLIER"

            //But in fact it's better to buffer all data, and asynchronously write stream, so
            //we want to have capacity to write "MIN_DELTA_COUNT" of delta updates, and
            //also we want to share same buffer between reading from device and writing to stream.

            WavInfo wavInfo = m_recordingStream.getWavInfo();
            int minBufferSize = bufferSize * MIN_SIZE_MULTIPLIER;
            final int deltaBufferSize = wavInfo.convertDurationToSize(m_updateDelta);
            // Takes the larger of the two. E.g. a reported minimum of 4096 gives 8192; if one
            // interval converts to 17640 bytes, five make 88200, so the buffer is 88200.
            bufferSize = minBufferSize > ( deltaBufferSize * MIN_DELTA_COUNT ) ? minBufferSize : deltaBufferSize * MIN_DELTA_COUNT;
            m_recorder = new AudioRecord(m_source, m_samplePerSec, m_channelConfig, m_audioFormat, bufferSize);

            // The AudioRecord constructor can leave the object uninitialized instead of throwing,
            // so its state must be checked.
            if (m_recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("Was not able to initialize AudioRecord object.");
            }

            m_recorder.startRecording();
            // RECORDING is set before the thread starts, because its loop exits at once in any
            // other state.
            setState(RecorderState.RECORDING);

            m_recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recordingThread(deltaBufferSize);
                }
            });
            m_recordingThread.start();

        } catch (Throwable ex) {
            releaseResources();
            setError(ex);
            return false;
        }

        return true;
    }

    /**
     * Only requests the stop: it moves to STOPPING_RECORDING and stops the device, which ends the
     * thread's loop so the thread closes the file. Returns false when the move is not allowed
     * (from IDLE, STARTING_RECORDING or ERROR) or when stopping the device throws; in that last
     * case the state has already changed.
     */
    public boolean stopRecording() {
        try {
            setState(RecorderState.STOPPING_RECORDING);

            AudioRecord recorder = m_recorder;
            if (null != recorder) {
                recorder.stop();
            }

            return true;
        } catch (IllegalStateException ex) {
            //Ignore this execption.
        }
        return false;
    }
}
