package com.fenleren.android.common.audio.recorder;

import com.fenleren.android.common.audio.WavSpec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Both constructors pass the PCM format as the superclass's audio format, so callers can never
 * choose another one for this stream.
 */
public class RawPcm2WavFileOutputStream extends Raw2WavFileOutputStream {

    public RawPcm2WavFileOutputStream(File waveFile, int channelNumber, int samplesPerSec, int bitsPerSample) throws IOException, FileNotFoundException {
        super(waveFile, WavSpec.FMT_AUDIO_FORMAT_PCM, channelNumber, samplesPerSec, bitsPerSample);
    }

    public RawPcm2WavFileOutputStream(File waveFile, int channelNumber, int samplesPerSec, int bitsPerSample, long maxDuration) throws IOException, FileNotFoundException {
        super(waveFile, WavSpec.FMT_AUDIO_FORMAT_PCM, channelNumber, samplesPerSec, bitsPerSample, maxDuration);
    }

}
