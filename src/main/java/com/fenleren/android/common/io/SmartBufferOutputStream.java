package com.fenleren.android.common.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This output stream buffers written bytes (either with memory buffer or file buffer). The buffering
 * method is depends on number of bytes to be written - if number of bytes is less than the defined
 * threshold value these bytes will be kept in memory otherwise all bytes will be written to a
 * temporary file.
 *
 * <p>
 * You can retrieve written bytes either by calling {@link #getInputStream()} for reading them via an
 * {@link InputStream} or call {@link #getFile()} for retrieving written bytes via file interface.
 * </p>
 *
 * <p>
 * Please note that {@link #getInputStream()} requires that current stream must be closed before
 * retrieving its data.
 * </p>
 */
public class SmartBufferOutputStream extends FilterOutputStream {
    final File m_bufferDir;
    final int m_threshold;
    ByteArrayOutputStream m_bout;
    FileOutputStream m_fout;
    File m_bufferFile = null;
    boolean m_closed = false;

    /**
     * Creates an instance of {@link SmartBufferOutputStream} with given threshold value and output
     * buffer size. Temporary file will be created in the default temporary directory.
     *
     * @param threshold Number of bytes needed to be written to decide whether the data will be kept
     *            in memory or should be kept in a temporary file. If a single {@code write} call
     *            writes a buffer which is bigger than this value, entire buffer will be written to a
     *            temporary file.
     * @param size Initial size of the in-memory buffer.
     */
    public SmartBufferOutputStream(int threshold, int size) {
        this(null, threshold, size);
    }

    /**
     * Creates an instance of {@link SmartBufferOutputStream} with given threshold value and output
     * buffer size. Temporary file will be created in the given directory if a file should be used for
     * buffering.
     *
     * @param dir Temporary directory for the temporary file. If {@code null} default temporary
     *            directory of the system will be used.
     * @param threshold Number of bytes needed to be written to decide whether the data will be kept
     *            in memory or should be kept in a temporary file. If a single {@code write call}
     *            writes a buffer which is bigger than this value, entire buffer will be written to a
     *            temporary file.
     * @param size Initial size of the in-memory buffer.
     */
    public SmartBufferOutputStream(File dir, int threshold, int size) {
        // The memory buffer can only be created inside the constructor body, so null is passed up
        // and `out` is assigned just below.
        super(null);

        m_bufferDir = dir;
        m_threshold = threshold;
        m_bout = new ByteArrayOutputStream(size);
        // Writes are forwarded to `out`. It points at the memory buffer until the first write that
        // crosses the threshold switches it to the file stream.
        out = m_bout;
    }

    /**
     * Closes this stream and releases any system resources associated with it. {@code close}
     * operation is invoked on the underlying stream.
     *
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        // The flag is set before the underlying stream is closed. getInputStream checks only this
        // flag.
        m_closed = true;
        super.close();
    }

    /**
     * Returns a read-only {@link File} object representing where data of this stream is being held.
     * If this stream does not use a temporary file this method returns {@code null}.
     *
     * @return The temporary file, or {@code null} if no temporary file is used.
     */
    public File getFile() {
        return m_bufferFile;
    }

    /**
     * Returns an {@link InputStream} from which read operations makes it possible to read buffered
     * data of this stream. This method requires that you must close this stream first
     *
     * @return Since this method requires that you must close this stream first the return value will
     *         always be {@code non-null} object if this method is successful.
     * @throws IllegalStateException Thrown if this stream is not in closed state.
     */
    public InputStream getInputStream() throws IOException {
        if (!m_closed)
            throw new IllegalStateException("Output stream is not closed.");

        // Test m_fout, not m_bout: after the switch to a file, m_bout is null. In file mode the
        // returned stream deletes the file when closed, so the file data can be read only once.
        return m_fout != null ?
                new DeleteOnCloseInputStream(m_bufferFile) :
                new ByteArrayInputStream(m_bout.toByteArray());
    }

    /**
     * Returns whether this instance is using a temporary file for buffering.
     */
    public boolean usesFile() {
        return m_bufferFile != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(int b) throws IOException {
        // Goes through write(byte[], int, int) so single bytes are counted against the threshold
        // like any other write.
        byte[] oneByte = { (byte) b };
        write(oneByte, 0, oneByte.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        // The switch happens at most once, on the first write that would push the total past
        // m_threshold. Example: threshold 1024 with 1000 bytes buffered; a 30-byte write gives
        // 1030 > 1024, so a file is used. A total of exactly 1024 stays in memory.
        if (m_fout == null && (m_bout.size() + len) > m_threshold) {
            m_bufferFile = File.createTempFile("smart-buf-", ".tmp", m_bufferDir);
            m_fout = new FileOutputStream(m_bufferFile);
            // This is only a fallback for files that are never read back and closed.
            m_bufferFile.deleteOnExit();

            // Bytes already buffered are copied to the file first, so it holds everything in write
            // order.
            m_fout.write(m_bout.toByteArray());

            m_bout.close();
            // From here on, m_bout must not be used.
            m_bout = null;
            out = m_fout;
        }

        out.write(buf, off, len);
    }

    /**
     * This class is similar to {@link FileInputStream} with the following additional feature:
     * delete file on close operation.
     */
    private static class DeleteOnCloseInputStream extends FilterInputStream {
        final File m_file;

        /**
         * Opens the file at once, so a missing file fails here rather than on the first read.
         */
        public DeleteOnCloseInputStream(File file) throws IOException {
            super(new FileInputStream(file));
            m_file = file;
        }

        @Override
        public void close() throws IOException {
            // The file is deleted when the reader closes, not when this output stream closes.
            m_file.delete();
            super.close();
        }
    }
}
