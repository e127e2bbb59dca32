/*
 * FileOutputStream that writes raw audio after a reserved header area. On close it writes the
 * RIFF, fmt, fact and data headers over the start of the file, using the final byte count. An
 * optional max duration, converted to a byte limit, caps writes. At the limit the listener gets a
 * final progress report and onEof once, and with enableEofException on the stream closes and
 * throws EOFException. Progress goes to the listener at the first write, after each configured
 * duration step, at the limit and on close.
 */
package com.fenleren.android.common.audio.recorder;

import com.fenleren.android.common.audio.WavInfo;
import com.fenleren.android.common.audio.WavSpec;
import com.fenleren.android.common.audio.utils.WaveDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Raw2WavFileOutputStream extends FileOutputStream {
    /**
     * Zero bytes written in the constructor reserve this space; close overwrites it from offset 0.
     */
    public static final int HEADER_SIZE = 56;
    /**
     * Empty listener, so a subclass overrides only the callbacks it needs.
     */
    public static class AbstractProgressListener implements ProgressListener {
        @Override
        public void onEof(Raw2WavFileOutputStream sender) {
        }

        @Override
        public void onProgress(Raw2WavFileOutputStream sender, int size, int maxSize,
            long duration, long maxDuration) {
        }
    }

    public interface ProgressListener {
        void onEof(Raw2WavFileOutputStream sender);
        void onProgress(Raw2WavFileOutputStream sender, int size, int maxSize, long duration,
            long maxDuration);
    }

    final File m_file;
    /**
     * Byte limit derived from m_maxDuration, or -1 for no limit.
     */
    final int m_maxRawSize;
    final WavInfo m_wavInfo;
    final long m_maxDuration;
    int m_rawSize = 0;
    /**
     * When true, hitting the limit closes the stream and throws instead of silently dropping the
     * extra bytes.
     */
    boolean m_throwEOF = false;
    ProgressListener m_listener;
    long m_listenerDurationDelta = 0L;
    /**
     * -1 means nothing has been reported yet, which forces the next report.
     */
    long m_listenerDurationPrev = -1L;
    /**
     * Once true, no more progress or onEof callbacks are sent.
     */
    boolean m_listenerEofHandled = false;

    public Raw2WavFileOutputStream(File file, int audioFormat, int channelNumber, int samplesPerSec,
        int bitsPerSample) throws IOException, FileNotFoundException {
        this(file, audioFormat, channelNumber, samplesPerSec, bitsPerSample, -1);
    }

    public Raw2WavFileOutputStream(File file, int audioFormat, int channelNumber, int samplesPerSec,
        int bitsPerSample, long maxDuration) throws IOException, FileNotFoundException {
        super(file);
        m_wavInfo = new WavInfo(audioFormat, channelNumber, samplesPerSec, bitsPerSample);
        m_file = file;

        // A zero or negative duration means no limit; both limits then hold -1.
        if (maxDuration <= 0) {
            m_maxRawSize = -1;
            m_maxDuration = -1;
        }
        else {
            m_maxDuration = maxDuration;
            m_maxRawSize = m_wavInfo.convertDurationToSize(m_maxDuration);
        }

        //Reserving space for WAV headers, which are written on close.
        byte[] buffer = new byte[HEADER_SIZE];
        super.write(buffer, 0, buffer.length);
    }

    /**
     * The first time, it forces a final progress report and calls onEof. The flag is set between
     * the two, so the report still goes out but nothing after it does. Every call with EOF
     * exceptions on closes the stream and throws.
     */
    private void handleEof() throws IOException, EOFException {
        if (!m_listenerEofHandled) {
            notifyProgressListener(true);

            m_listenerEofHandled = true;

            if (null != m_listener) {
                m_listener.onEof(this);
            }
        }

        if (m_throwEOF) {
            close();
            throw new EOFException();
        }
    }

    private void notifyProgressListener(boolean force) {
        if (null != m_listener && !m_listenerEofHandled) {
            // Always reports on a forced call, on the first call and when the size has just
            // reached the limit.
            boolean needToNotify = force || (m_listenerDurationPrev < 0)
                || (m_maxRawSize == m_rawSize);

            if (m_listenerDurationPrev < 0) {
                m_listenerDurationPrev = 0;
            }

            long newDurationPos = m_wavInfo.convertSizeToDuration(m_rawSize);
            long expectedDurationPos = m_listenerDurationPrev + m_listenerDurationDelta;

            // E.g. with delta 200, after a report at 0 a duration of 150 is skipped and 210 is
            // reported, so the next one needs at least 410.
            if (needToNotify || expectedDurationPos <= newDurationPos) {
                m_listenerDurationPrev = newDurationPos;
                m_listener.onProgress(this, m_rawSize, m_maxRawSize, newDurationPos, m_maxDuration);
            }

        }
    }

    @Override
    public void close() throws IOException {
        // The stream is closed first, then the file is reopened for the header; the forced report
        // is skipped if onEof was already handled.
        super.close();
        notifyProgressListener(true);

        final int dataSize = m_rawSize;
        long dataFrames;
        // E.g. 8000 bytes, 2 channels and 2 bytes per sample give 2000 frames for the fact chunk.
        dataFrames = dataSize / m_wavInfo.getChannelNumber() / m_wavInfo.getBytesPerSample();

        WavSpec.RiffChunk riffChunk = new WavSpec.RiffChunk();
        WavSpec.FmtChunk fmtChunk = new WavSpec.FmtChunk();
        WavSpec.FactChunk factChunk = new WavSpec.FactChunk();
        WavSpec.DataChunk dataChunk = new WavSpec.DataChunk();

        dataChunk.prepare(dataSize);
        factChunk.prepare((int)dataFrames);

        fmtChunk.audioFormat = (short)m_wavInfo.getAudioFormat();
        fmtChunk.channelNum = (short)m_wavInfo.getChannelNumber();
        fmtChunk.samplesPerSec = m_wavInfo.getRate();
        fmtChunk.bitsPerSample = (short)m_wavInfo.getBitsPerSample();
        fmtChunk.blockAlign = (short)(m_wavInfo.getChannelNumber() * m_wavInfo.getBytesPerSample());
        fmtChunk.bytePerSec = m_wavInfo.getBytesPerSecond();

        fmtChunk.prepare();

        // The RIFF chunk is prepared last because it takes the other three prepared chunks as
        // input.
        riffChunk.prepare(fmtChunk, factChunk, dataChunk);

        ByteArrayOutputStream baos = new ByteArrayOutputStream(Raw2WavFileOutputStream.HEADER_SIZE);
        WaveDataOutputStream stream = new WaveDataOutputStream(baos);
        riffChunk.write(stream);
        fmtChunk.write(stream);
        factChunk.write(stream);
        dataChunk.write(stream);
        byte[] headers = baos.toByteArray();

        //Writing headers at the beginning of file.
        RandomAccessFile randomFile = new RandomAccessFile(m_file, "rw");
        try {
            randomFile.seek(0);
            randomFile.write(headers);
        } finally {
            randomFile.close();
        }
    }

    public void enableEofException(boolean enable) {
        m_throwEOF = enable;
    }

    public long getCurDuration() {
        return m_wavInfo.convertSizeToDuration(m_rawSize);
    }

    public int getCurSize() {
        return m_rawSize;
    }

    public long getMaxDuration() {
        return m_maxDuration;
    }

    public int getMaxSize() {
        return m_maxRawSize;
    }

    public ProgressListener getProgressListener() {
        return m_listener;
    }

    public long getProgressListenerDelta() {
        return m_listenerDurationDelta;
    }

    public WavInfo getWavInfo() {
        return m_wavInfo;
    }

    public boolean hasMaxDuration() {
        return m_maxDuration > 0;
    }

    public boolean hasMaxSize() {
        return m_maxRawSize > 0;
    }

    public boolean isMaxCapacityReached() {
        return m_maxRawSize > 0 && m_rawSize >= m_maxRawSize;
    }

    public void setProgressListener(ProgressListener listener, long listenerDeltaMS) {
        m_listener = listener;
        m_listenerDurationDelta = listenerDeltaMS;
        // Resetting to -1 makes the next write report at once.
        m_listenerDurationPrev = -1;
    }

    @Override
    public void write(int oneByte) throws IOException {
        // Keeps only the low 8 bits and goes through the limit check like any other write.
        byte[] singleBuffer = new byte[] {(byte)(oneByte & 0xFF)};
        write(singleBuffer, 0, singleBuffer.length);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // E.g. limit 1000, 900 written, count 300: 100 bytes are written, size becomes 1000, and
        // handleEof runs because 100 < 300. Any later write finds 0 bytes free and calls handleEof
        // again.
        if (m_maxRawSize > 0) {
            int availableSize = m_maxRawSize - m_rawSize;
            if (availableSize > 0) {
                int writeSize = count;
                if (writeSize > availableSize) {
                    writeSize = availableSize;
                }
                super.write(buffer, offset, writeSize);
                m_rawSize += writeSize;
                notifyProgressListener(false);

                if (writeSize < count) {
                    handleEof();
                }
            }
            else {
                handleEof();
            }
        }
        else {
            // With no limit, every byte is written and counted.
            super.write(buffer, offset, count);
            m_rawSize += count;
            notifyProgressListener(false);
        }
    }
}
