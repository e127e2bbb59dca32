/*
 * Reports WAV input whose format the transcoder cannot handle. asUnsupportedFormat builds one
 * message that sets the supported fmt values beside the ones found in the stream.
 */
package com.fenleren.android.common.audio.exceptions;

import com.fenleren.android.common.audio.WavSpec;

import java.io.IOException;

public class UnsupportedWavFileException extends IOException {
    static final long serialVersionUID = 1L;

    public UnsupportedWavFileException() {
    }

    public UnsupportedWavFileException(final String detailMessage) {
        super(detailMessage);
    }

    public static UnsupportedWavFileException asUnsupportedFormat(WavSpec.FmtChunk supportedFmt, WavSpec.FmtChunk currentFmt) {
        // Both lines list format code, channel count, bits per sample, rate and block alignment in
        // the same order, one line per chunk, so the two can be compared field by field.
        final String supportedSpec = String.format("Supported - audio format: %d, channel num: %d, bits per sample: %d, sample per second: %d, block alignment: %d.\n",
                supportedFmt.audioFormat, supportedFmt.channelNum, supportedFmt.bitsPerSample, supportedFmt.samplesPerSec, supportedFmt.blockAlign);
        final String currentSpec = String.format("Current - audio format: %d, channel num: %d, bits per sample: %d, sample per second: %d, block alignment: %d.\n",
                currentFmt.audioFormat, currentFmt.channelNum, currentFmt.bitsPerSample, currentFmt.samplesPerSec, currentFmt.blockAlign);
        return new UnsupportedWavFileException("WAV audio format is not supported by transcoder.\n" + supportedSpec + currentSpec);
    }
}
