/*
 * Fixed parameters of 8 kHz mono 8-bit μ-law audio (WAVE format code 7). createFmtChunk fills a
 * new WavSpec.FmtChunk with them, and isCompatible checks a parsed chunk against them.
 */
package com.fenleren.android.common.audio;

public class UlawSpec
{
    public static final int AUDIO_FORMAT = WavSpec.FMT_AUDIO_FORMAT_ULAW;
    public static final int CHANNEL_NUM = 1;
    public static final int SAMPLES_PER_SEC = 8000;
    /**
     * 8000 samples per second × 1 channel × 1 byte per sample = 8000.
     */
    public static final int BYTES_PER_SEC = 8000;
    public static final int BLOCK_ALIGN = 1;
    public static final int BITS_PER_SAMPLE = 8;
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
     * The byte rate field is left out of the comparison; a match on the other five fields already
     * fixes it.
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
