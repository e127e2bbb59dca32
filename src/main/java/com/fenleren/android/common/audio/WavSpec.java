/*
 * Defines RIFF/WAVE chunk ids, format codes and mutable header structures that read and write
 * their fields in file order through WaveDataInputStream and WaveDataOutputStream. Chunk ids go
 * through the raw int methods, while sizes and numeric fields go through the plain ones. For
 * writing, each chunk's prepare sets its id and size. RiffChunk.prepare then sums the prepared
 * chunks, so it must run after them. getDataConverter picks the byte-swap strategy from the
 * platform's native order.
 */
package com.fenleren.android.common.audio;

import com.fenleren.android.common.audio.utils.WaveDataInputStream;
import com.fenleren.android.common.audio.utils.WaveDataOutputStream;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Constants and chunk structures of the RIFF/WAVE file format.
 */
public class WavSpec
{
    /**
     * Compared with ids read through readRawInt, as findWavChunk does.
     */
    public static final int FMT_CHUNK_ID = 0x666d7420;
    public static final int FACT_CHUNK_ID = 0x66616374;
    public static final int RIFF_CHUNK_ID = 0x52494646;
    public static final int RIFF_WAVE_ID = 0x57415645;
    public static final int DATA_CHUNK_ID = 0x64617461;
    
    public static final String FMT_CHUNK_ID_STR = "fmt ";
    public static final String FACT_CHUNK_ID_STR = "fact";
    public static final String RIFF_CHUNK_ID_STR = "RIFF";
    public static final String RIFF_WAVE_ID_STR = "WAVE";
    public static final String DATA_CHUNK_ID_STR = "data";
    
    public static final short FMT_AUDIO_FORMAT_PCM = 0x0001;
    public static final short FMT_AUDIO_FORMAT_ULAW = 0x0007;
    public static final short FMT_AUDIO_FORMAT_IEEE_FLOAT = 0x0003;
    public static final short FMT_AUDIO_FORMAT_ALAW = 0x0006;
    
    /**
     * Common 8-byte chunk header. Subclasses read and write their body fields after calling the
     * superclass method, which keeps the header first.
     */
    public static class ChunkHeader
    {
        public static final int CHUNK_HEADER_SIZE = 8;
        public int chunkId;
        public int chunkSize;
        
        public void read(WaveDataInputStream inputStream) throws IOException
        {
            chunkId = inputStream.readRawInt();
            chunkSize = inputStream.readInt();
        }
        
        public void write(WaveDataOutputStream outputStream) throws IOException
        {
            outputStream.writeRawInt(chunkId);
            outputStream.writeInt(chunkSize);
        }
    }
    
    /**
     * The base 16-byte fmt body. Field order in read and write matches the file layout.
     */
    public static class FmtChunk extends ChunkHeader
    {
        public static final int FMT_MIN_CHUNK_SIZE = 16;
        public short audioFormat = 0;
        public short channelNum = 0;
        public int samplesPerSec = 0;
        public int bytePerSec = 0;
        public short blockAlign = 0;
        public short bitsPerSample = 0;
        
        @Override
        public void read(WaveDataInputStream inputStream) throws IOException
        {
            super.read(inputStream);
            audioFormat = inputStream.readShort();
            channelNum = inputStream.readShort();
            samplesPerSec = inputStream.readInt();
            bytePerSec = inputStream.readInt();
            blockAlign = inputStream.readShort();
            bitsPerSample = inputStream.readShort();
        }
        
        /**
         * Requires all six fields to be nonzero, otherwise it throws IllegalStateException. Call
         * it before write so the header id and size are set.
         */
        public void prepare()
        {
            if(audioFormat == 0 || channelNum == 0 ||
               samplesPerSec == 0 || bytePerSec == 0 ||
               blockAlign == 0 || bitsPerSample == 0)
            {
                throw new IllegalStateException("Can not prepare FMT chunk header. Not all FMT fields are filled in.");
            }
            
            chunkId = FMT_CHUNK_ID;
            chunkSize = FMT_MIN_CHUNK_SIZE;
        }
        
        @Override
        public void write(WaveDataOutputStream outputStream) throws IOException
        {
            super.write(outputStream);
            outputStream.writeShort(audioFormat);
            outputStream.writeShort(channelNum);
            outputStream.writeInt(samplesPerSec);
            outputStream.writeInt(bytePerSec);
            outputStream.writeShort(blockAlign);
            outputStream.writeShort(bitsPerSample);
        }
    }
    
    public static class FactChunk extends ChunkHeader
    {
        public static final int FACT_CHUNK_SIZE = 4;
        public int sampleCount = 0;
        
        @Override
        public void read(WaveDataInputStream inputStream) throws IOException
        {
            super.read(inputStream);
            sampleCount = inputStream.readInt();
        }
        
        /**
         * Sets the header and the stored sample count; the body is a single 4-byte int.
         */
        public void prepare(int sampleCount)
        {
            chunkId = FACT_CHUNK_ID;
            chunkSize = FACT_CHUNK_SIZE;
            this.sampleCount = sampleCount;
        }
        
        @Override
        public void write(WaveDataOutputStream outputStream) throws IOException
        {
            super.write(outputStream);
            outputStream.writeInt(sampleCount);
        }
    }
    
    public static class RiffChunk extends ChunkHeader
    {
        public static final int RIFF_CHUNK_SIZE = 4;
        public int waveId;
        
        @Override
        public void read(WaveDataInputStream inputStream) throws IOException
        {
            super.read(inputStream);
            waveId = inputStream.readRawInt();
        }
        
        /**
         * RIFF size covers the WAVE id plus every given chunk with its header. Example for fmt
         * (16) and data (24000): 4 + (8 + 16) + (8 + 24000) = 24036.
         */
        public void prepare(ChunkHeader... chunks)
        {
            chunkId = RIFF_CHUNK_ID;
            waveId = RIFF_WAVE_ID;
            
            int size = 0;
            
            for(ChunkHeader chunk: chunks)
            {
                size += ChunkHeader.CHUNK_HEADER_SIZE;
                size += chunk.chunkSize;
            }
            
            chunkSize = size + RIFF_CHUNK_SIZE;
        }
        
        @Override
        public void write(WaveDataOutputStream outputStream) throws IOException
        {
            super.write(outputStream);
            outputStream.writeRawInt(waveId);
        }
    }
    
    public static class DataChunk extends ChunkHeader
    {
        /**
         * The header carries only the size of the audio bytes; this class has no body fields.
         */
        public void prepare(int size)
        {
            chunkId = DATA_CHUNK_ID;
            chunkSize = size;
        }
    }
    
    /**
     * Selected by getDataConverter when the native byte order is little endian. Every conversion
     * swaps byte order in both directions.
     */
    public static class BE2LEDataConverter extends DataConverter
    {
        // Wave file is in Little Endian format.
        // Java uses big endian format internally.
        
        @Override
        public int hostToWaveInt(int intVal)
        {
            return swapIntEndianness(intVal);
        }
        
        @Override
        public long hostToWaveLong(long longVal)
        {
            return swapLongEndianness(longVal);
        }
        
        @Override
        public short hostToWaveShort(short shortVal)
        {
            return swapShortEndianness(shortVal);
        }
        
        @Override
        public int waveToHostInt(final int intVal)
        {
            return swapIntEndianness(intVal);
        }
        
        @Override
        public long waveToHostLong(long longVal)
        {
            return swapLongEndianness(longVal);
        }
        
        @Override
        public short waveToHostShort(short shortVal)
        {
            return swapShortEndianness(shortVal);
        }
    }
    
    /**
     * Selected by getDataConverter on big-endian platforms, where no swapping is done.
     */
    public static class BE2BEDataConverter extends DataConverter
    {
        // Passes values through without byte swapping.
        
        @Override
        public int hostToWaveInt(int intVal)
        {
            return intVal;
        }
        
        @Override
        public long hostToWaveLong(long longVal)
        {
            return longVal;
        }
        
        @Override
        public short hostToWaveShort(short shortVal)
        {
            return shortVal;
        }
        
        @Override
        public int waveToHostInt(int intVal)
        {
            return intVal;
        }
        
        @Override
        public long waveToHostLong(long longVal)
        {
            return longVal;
        }
        
        @Override
        public short waveToHostShort(short shortVal)
        {
            return shortVal;
        }
    }
    
    public abstract static class DataConverter
    {
        public int swapIntEndianness(int i)
        {
            // Moves each byte to the mirrored position; masks after the shifts drop sign-extended
            // bits. Example: 0x11223344 becomes 0x44332211.
            return (i >> 24 & 0xFF) | (i >> 8 & 0xFF00) | (i << 8 & 0xFF0000) | (i << 24 & 0xFF000000);
        }
        
        public abstract int hostToWaveInt(final int intVal);
     
        public long swapLongEndianness(long l)
        {
            // Same scheme over eight bytes, using long masks so no bits are lost to int width.
            return (l >> 56 & 0xFFL) | (l >> 40 & 0xFF00L) | (l >> 24 & 0xFF0000L) | (l >> 8 & 0xFF000000L) | (l << 8 & 0xFF00000000L) | (l << 24 & 0xFF0000000000L)  | (l << 40 & 0xFF000000000000L) | (l << 56 & 0xFF00000000000000L);
        }
        
        public short swapShortEndianness(short s)
        {
            // Example: 0x1234 becomes 0x3412; the 0xFF mask discards sign bits copied in by the
            // right shift.
            return (short)((s >> 8 & 0xFF) | (s << 8 & 0xFF00));
        }
         
        public abstract long hostToWaveLong(final long longVal);
     
        public abstract short hostToWaveShort(final short shortVal);
     
        public abstract int waveToHostInt(final int intVal);
     
        public abstract long waveToHostLong(final long longVal);
     
        public abstract short waveToHostShort(final short shortVal);
    }
    
    public static DataConverter getDataConverter()
    {
        // Returns a new converter instance on every call.
        return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? new BE2LEDataConverter() : new BE2BEDataConverter();
    }
}
