/*
 * Callbacks fired by AudioRecorder: onStateChanged on every state change, then the one callback
 * for the new state, each given the previous state. onError also gets the stored error, and
 * onRecordingProgress reports bytes and duration written against their limits.
 */
package com.fenleren.android.common.audio.recorder;

import com.fenleren.android.common.events.EventListener;

public interface AudioRecorderListener extends EventListener {
    void onError(AudioRecorder recorder, AudioRecorder.RecorderState oldState, Throwable error);
    void onIdle(AudioRecorder recorder, AudioRecorder.RecorderState oldState);
    void onRecording(AudioRecorder recorder, AudioRecorder.RecorderState oldState);
    void onRecordingProgress(AudioRecorder recorder, int size, int maxSize, long duration, long maxDuration);
    void onStartingRecording(AudioRecorder recorder, AudioRecorder.RecorderState oldState);
    void onStateChanged(AudioRecorder recorder, AudioRecorder.RecorderState oldState, AudioRecorder.RecorderState newState);
    void onStoppingRecording(AudioRecorder recorder, AudioRecorder.RecorderState oldState);
}
