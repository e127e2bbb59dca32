/*
 * Implements every AudioRecorderListener callback as an empty method, so a listener can extend it
 * and override only the events it needs. For each state change AudioRecorder calls onStateChanged
 * and then the one callback for the new state; onRecordingProgress is called while audio is
 * written.
 */
package com.fenleren.android.common.audio.recorder;

import com.fenleren.android.common.events.AbstractEventListener;

public class AbstractAudioRecorderListener extends AbstractEventListener<AudioRecorderListener> implements AudioRecorderListener {

    @Override
    public void onError(AudioRecorder audioRecorder, AudioRecorder.RecorderState oldState, Throwable error) {
    }

    @Override
    public void onIdle(AudioRecorder audioRecorder, AudioRecorder.RecorderState oldState) {
    }

    @Override
    public void onRecording(AudioRecorder audioRecorder, AudioRecorder.RecorderState oldState) {
    }

    @Override
    public void onRecordingProgress(AudioRecorder audioRecorder, int size, int maxSize, long duration, long maxDuration) {
    }

    @Override
    public void onStartingRecording(AudioRecorder audioRecorder, AudioRecorder.RecorderState oldState) {
    }

    @Override
    public void onStateChanged(AudioRecorder audioRecorder, AudioRecorder.RecorderState oldState, AudioRecorder.RecorderState newState) {
    }

    @Override
    public void onStoppingRecording(AudioRecorder audioRecorder, AudioRecorder.RecorderState oldState) {
    }
}
