/*
 * Parses a WAV file's fmt and data chunk headers and keeps the audio layout, data offset, data
 * size, sample count and duration, then maps between file offsets, byte counts and milliseconds.
 * getWavFileInfo is the only way to build one. It locates both chunks with findWavChunk, reads
 * their headers into WavSpec structures and closes the file before returning. The file is not held
 * open afterwards, so later calls work only on the stored numbers.
 */
package com.fenleren.android.common.audio;

import com.fenleren.android.common.audio.utils.WaveDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileInfo extends WavInfo
{
    private final File m_file;
    /**
     * File position of the data chunk's 8-byte header, as returned by findWavChunk.
     */
    private final int m_audioDataOffset;
    private final int m_audioDataSize;
    /**
     * Data size divided by bytes per sample, so with more than one channel this counts samples
     * across all channels.
     */
    private final int m_sampleCount;
    /**
     * Duration of the audio data in milliseconds.
     */
    private final long m_duration;
    
    private WavFileInfo(File file, int audioFormat, int channelNumber, int samplesPerSec, int bitsPerSample, int audioDataOffset, int audioDataSize)
    {
        super(audioFormat, channelNumber, samplesPerSec, bitsPerSample);
        
        m_file = file;
        m_audioDataOffset = audioDataOffset;
        m_audioDataSize = audioDataSize;
        m_sampleCount = m_audioDataSize / getBytesPerSample();
        m_duration = convertSizeToDuration(m_audioDataSize);
    }

    
    /**
     * Walks the chunk list from offset 12, reading each 8-byte header and skipping its body by
     * chunkSize, until a header's id equals chunkId. Returns that header's file position, or -1
     * once a full header can no longer be read. The caller's file pointer is restored either way.
     */
    private static long findWavChunk(RandomAccessFile file, int chunkId) throws IOException
    {
        long position;
        long start = file.getFilePointer();
        
        byte[] buf = new byte[WavSpec.ChunkHeader.CHUNK_HEADER_SIZE];
        
        // Chunks start after the 12 byte RIFF header.
        file.seek(12);
        
        while(true)
        {
            position = file.getFilePointer();
            
            // A short read means the end of the file was reached without a match.
            if(file.read(buf) != buf.length)
            {
                position = -1;
                break;
            }
            
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buf);
            WaveDataInputStream dataStream = new WaveDataInputStream(byteStream);
            WavSpec.ChunkHeader chunk = new WavSpec.ChunkHeader();
            
            chunk.read(dataStream);
            
            if(chunk.chunkId == chunkId)
            {
                break;
            }
            
            file.skipBytes(chunk.chunkSize);
        }
        
        // Restoring the pointer lets the caller issue consecutive searches without reseeking
        // first.
        file.seek(start);
        
        return position;
    }
    
    
    /**
     * Throws IOException if either chunk is missing or its header cannot be read in full. The file
     * is closed in the finally block on both the success path and the error path.
     */
    public static WavFileInfo getWavFileInfo(File file) throws IOException
    {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        
        try
        {
            long fmtChunkPosition = findWavChunk(randomAccessFile, WavSpec.FMT_CHUNK_ID);
            
            if(fmtChunkPosition < 0)
            {
                throw new IOException("Invalid wav file: FMT chunk is not found.");
            }
            
            long dataChunkPosition = findWavChunk(randomAccessFile, WavSpec.DATA_CHUNK_ID);
            
            if(dataChunkPosition < 0)
            {
                throw new IOException("Invalid wav file: DATA chunk is not found.");
            }
            
            WavSpec.FmtChunk fmtChunk = new WavSpec.FmtChunk();
            // Reads only the header plus the 16-byte base fmt body; any extension bytes in a
            // larger fmt chunk are ignored.
            byte[] fmtChunkBuffer = new byte[WavSpec.ChunkHeader.CHUNK_HEADER_SIZE + WavSpec.FmtChunk.FMT_MIN_CHUNK_SIZE];
            
            randomAccessFile.seek(fmtChunkPosition);
            
            if(randomAccessFile.read(fmtChunkBuffer) != fmtChunkBuffer.length)
            {
                throw new IOException("Failed to read FMT chunk.");
            }
            
            ByteArrayInputStream fmtByteStream = new ByteArrayInputStream(fmtChunkBuffer);
            fmtChunk.read(new WaveDataInputStream(fmtByteStream));
            
            WavSpec.DataChunk dataChunk = new WavSpec.DataChunk();
            byte[] dataChunkBuffer = new byte[WavSpec.ChunkHeader.CHUNK_HEADER_SIZE];
            
            randomAccessFile.seek(dataChunkPosition);
            
            if(randomAccessFile.read(dataChunkBuffer) != dataChunkBuffer.length)
            {
                throw new IOException("Failed to read DATA chunk.");
            }
            
            ByteArrayInputStream dataByteStream = new ByteArrayInputStream(dataChunkBuffer);
            dataChunk.read(new WaveDataInputStream(dataByteStream));
            
            // The long position is narrowed to int, so only positions within the int range come
            // through unchanged.
            return new WavFileInfo(file,
                                   fmtChunk.audioFormat,
                                   fmtChunk.channelNum,
                                   fmtChunk.samplesPerSec,
                                   fmtChunk.bitsPerSample,
                                   (int)dataChunkPosition,
                                   dataChunk.chunkSize);
        }
        finally
        {
            randomAccessFile.close();
        }
    }
    
    /**
     * Maps a file offset inside the data range, including its end, to milliseconds from the data
     * start; any other offset gives -1. For example, with 16000 bytes per second,
     * m_audioDataOffset + 16000 gives 1000.
     */
    public long getAbsolutePosition(int offset)
    {
        return offset >= m_audioDataOffset && offset <= m_audioDataOffset + m_audioDataSize ? convertSizeToDuration(offset - m_audioDataOffset) : -1;
    }
    
    public int getAudioDataOffset()
    {
        return m_audioDataOffset;
    }
    
    /**
     * Inverse of getAbsolutePosition: times beyond the duration give -1, otherwise the data offset
     * plus the byte count for that many milliseconds.
     */
    public int getAudioDataOffset(long absoluteTime)
    {
        return absoluteTime > m_duration ? -1 : m_audioDataOffset + convertDurationToSize(absoluteTime);
    }
    
    public int getAudioDataSize()
    {
        return m_audioDataSize;
    }
    
    public long getDuration()
    {
        return m_duration;
    }
    
    public File getFile()
    {
        return m_file;
    }
    
    /**
     * Converts a byte count inside the data to milliseconds; negative counts or counts past the
     * data size give -1.
     */
    public long getRelativePosition(int size)
    {
        return size < 0 || size > m_audioDataSize ? -1 : convertSizeToDuration(size);
    }
    
    public int getSampleCount()
    {
        return m_sampleCount;
    }
}
