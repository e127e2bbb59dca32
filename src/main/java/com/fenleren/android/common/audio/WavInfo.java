/*
 * Holds the audio layout from a WAV fmt chunk and converts between byte counts and durations in
 * milliseconds. Bytes per sample and bytes per second are derived once in the constructor. equals
 * and hashCode use the same four stored format fields, so the derived values never affect
 * equality.
 */
package com.fenleren.android.common.audio;

import com.fenleren.android.common.utils.Objects;

public class WavInfo
{
    // Wave spec utilities:
    //     Duration conversion
    
    private final int m_audioFormat;
    private final int m_channelNumber;
    private final int m_samplesPerSec;
    private final int m_bitsPerSample;
    private final int m_bytesPerSample;
    private final int m_bytesPerSecond;
    
    public WavInfo(int audioFormat, int channelNumber, int samplesPerSec, int bitsPerSample)
    {
        m_audioFormat = audioFormat;
        m_channelNumber = channelNumber;
        m_samplesPerSec = samplesPerSec;
        m_bitsPerSample = bitsPerSample;
        m_bytesPerSample = m_bitsPerSample / 8;
        // Example: 16 bits × 1 channel × 8000 samples per second / 8 = 16000 bytes per second.
        m_bytesPerSecond = m_bitsPerSample * m_channelNumber * m_samplesPerSec / 8;
    }
    
    /**
     * Takes a duration in milliseconds. The multiplication is done in long, so the int byte rate
     * cannot overflow there. Example: 1500 ms × 16000 / 1000 = 24000 bytes.
     */
    public int convertDurationToSize(long duration)
    {
        long size = m_bytesPerSecond * duration / 1000;
        
        // LIMITATION: WAV header field for the data size is 32 bit.
        if(size > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("Maximum supported duration is exceeded.");
        }
        
        return (int)size;
    }
    
    public long convertSizeToDuration(int size)
    {
        // Truncating integer steps: 24000 / 1 channel / 2 bytes = 12000 samples, × 1000 / 8000 =
        // 1500 ms. A channel count or bytes-per-sample value of zero causes an
        // ArithmeticException.
        return size / m_channelNumber / m_bytesPerSample * 1000L / m_samplesPerSec;
    }
    
    @Override
    public boolean equals(Object object)
    {
        boolean result = false;
        
        if(object == this)
        {
            result = true;
        }
        else if(object instanceof WavInfo)
        {
            WavInfo other = (WavInfo)object;
            result = other.m_audioFormat == m_audioFormat &&
                     other.m_bitsPerSample == m_bitsPerSample &&
                     other.m_channelNumber == m_channelNumber &&
                     other.m_samplesPerSec == m_samplesPerSec;
        }
        
        return result;
    }
    
    public int getAudioFormat()
    {
        return m_audioFormat;
    }
    
    public int getBitsPerSample()
    {
        return m_bitsPerSample;
    }
    
    public int getBytesPerSample()
    {
        return m_bytesPerSample;
    }
    
    public int getBytesPerSecond()
    {
        return m_bytesPerSecond;
    }
    
    public int getChannelNumber()
    {
        return m_channelNumber;
    }
    
    public int getRate()
    {
        return m_samplesPerSec;
    }
    
    @Override
    public int hashCode()
    {
        return Objects.hashCode(m_audioFormat, m_bitsPerSample, m_channelNumber, m_samplesPerSec);
    }
}
