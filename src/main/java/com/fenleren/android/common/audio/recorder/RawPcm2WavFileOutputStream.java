package com.fenleren.android.common.audio.recorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Both constructors pass 1 as the second superclass argument, so callers can never choose that
 * value for this stream.
 */
public class RawPcm2WavFileOutputStream extends Raw2WavFileOutputStream {

    public RawPcm2WavFileOutputStream(File waveFile, int sampleRate, int sampleSizeInBits, int dataBufferSize) throws IOException, FileNotFoundException {
        super(waveFile, 1, sampleRate, sampleSizeInBits, dataBufferSize);
    }

    public RawPcm2WavFileOutputStream(File waveFile, int sampleRate, int sampleSizeInBits, int dataBufferSize, long maxDataSize) throws IOException, FileNotFoundException {
        super(waveFile, 1, sampleRate, sampleSizeInBits, dataBufferSize, maxDataSize);
    }

}
