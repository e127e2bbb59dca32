/*
 * Fixed parameters of 8 kHz mono 16-bit linear PCM. createFmtChunk fills a new WavSpec.FmtChunk
 * with them, and isCompatible tests whether a chunk read from a file describes this same layout.
 */
package com.fenleren.android.common.audio;

public class PcmSpec
{
    public static final int AUDIO_FORMAT = WavSpec.FMT_AUDIO_FORMAT_PCM;
    public static final int CHANNEL_NUM = 1;
    public static final int SAMPLES_PER_SEC = 8000;
    /**
     * 8000 samples per second × 1 channel × 2 bytes per sample = 16000.
     */
    public static final int BYTES_PER_SEC = 16000;
    public static final int BLOCK_ALIGN = 2;
    public static final int BITS_PER_SAMPLE = 16;
    public static final int BYTES_PER_SAMPLE = BITS_PER_SAMPLE/8;
    
    public static WavSpec.FmtChunk createFmtChunk()
    {
        WavSpec.FmtChunk chunk = new WavSpec.FmtChunk();
        
        chunk.audioFormat = AUDIO_FORMAT;
        chunk.channelNum = CHANNEL_NUM;
        chunk.samplesPerSec = SAMPLES_PER_SEC;
        chunk.bytePerSec = BYTES_PER_SEC;
        chunk.blockAlign = BLOCK_ALIGN;
        chunk.bitsPerSample = BITS_PER_SAMPLE;
        
        return chunk;
    }
    
    /**
     * Compares five of the six fmt fields; the byte rate is not compared, since it follows from
     * the others.
     */
    public static boolean isCompatible(WavSpec.FmtChunk chunk)
    {
        return chunk.audioFormat == AUDIO_FORMAT &&
               chunk.channelNum == CHANNEL_NUM &&
               chunk.samplesPerSec == SAMPLES_PER_SEC &&
               chunk.blockAlign == BLOCK_ALIGN &&
               chunk.bitsPerSample == BITS_PER_SAMPLE;
    }
}
