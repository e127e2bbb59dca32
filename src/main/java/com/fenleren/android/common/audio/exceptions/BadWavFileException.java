/*
 * Builds IOException messages for malformed WAV input. Static factories cover a malformed chunk, a
 * stream that does not open with a RIFF header, and a stream that ends early; the last one names
 * the current transcoder state by its enum name.
 */
package com.fenleren.android.common.audio.exceptions;

import com.fenleren.android.common.audio.WavSpec;
import com.fenleren.android.common.audio.transcoders.TranscoderState;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class BadWavFileException extends IOException {
    static final long serialVersionUID = 1L;

    public BadWavFileException() {
    }

    public BadWavFileException(final String detailMessage) {
        super(detailMessage);
    }

    public static BadWavFileException asBadChunk(int chunkId, String message) {
        message = String.format("Chunk %s is malformed. %s", chunkId2Name(chunkId), message);
        return new BadWavFileException(message);
    }

    public static BadWavFileException asBadFileHeader(WavSpec.RiffChunk fileChunkHeader) {
        String message = String.format("WAV stream is expected to start with RIFF header.");
        return new BadWavFileException(message);
    }

    public static BadWavFileException asUnexpectedEOF(TranscoderState transcoderState) {
        String message = String.format("Stream ended unexepectedly. Current transcoder state: %s.", transcoderState.name());
        return new BadWavFileException(message);
    }

    /**
     * Splits the id big-endian, highest byte first, into four bytes and decodes them as US-ASCII.
     * The message then shows the id as the characters in the order its bytes are laid out.
     */
    static String chunkId2Name(int chunkId) {
        byte[] chunkIdBytes = new byte[] {
            (byte)((chunkId >> 24) & 0xFF),
            (byte)((chunkId >> 16) & 0xFF),
            (byte)((chunkId >> 8) & 0xFF),
            (byte)((chunkId >> 0) & 0xFF)
        };
        ByteBuffer buffer = ByteBuffer.wrap(chunkIdBytes);
        return Charset.forName("US-ASCII").decode(buffer).toString();
    }
}
