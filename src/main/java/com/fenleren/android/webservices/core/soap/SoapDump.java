/*
 * Captures SOAP traffic to files by wrapping a stream in a proxy that copies the bytes passing
 * through it into a dump file. For requests, the output proxy writes each chunk to the dump before
 * the real target. For responses, the input proxy copies each chunk after reading it from the
 * source. Dump files are temporary files in a "soap" directory under the external common
 * directory, or in the platform's default temporary directory when that base is unavailable.
 */
package com.fenleren.android.webservices.core.soap;

import com.fenleren.android.common.utils.Files;
import com.fenleren.android.common.utils.Paths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapDump
{
    public static File getDumpDir()
    {
        File dir;

        File extBaseDir = Paths.getExternalCommonDir();
        // A null base gives a null dump directory. The result of mkdirs is ignored, so a directory
        // that already exists passes through the same way.
        if (extBaseDir != null)
        {
            dir = Files.combinePath(extBaseDir, "soap");
            dir.mkdirs();
        }
        else
        {
            dir = null;
        }

        return dir;
    }

    /**
     * Copies only bytes that a read actually returns, so anything passed over with skip never
     * reaches the dump.
     */
    private static class DumpProxyInputStream extends InputStream
    {
        InputStream m_sourceInput = null;
        OutputStream m_dumpOutput = null;

        public DumpProxyInputStream(InputStream sourceInput, OutputStream dumpOutput)
        {
            m_sourceInput = sourceInput;
            m_dumpOutput = dumpOutput;
        }

        @Override
        public int available() throws IOException
        {
            return m_sourceInput.available();
        }

        @Override
        public void close() throws IOException
        {
            // Closing the proxy closes both the source and the dump file, in that order.
            m_sourceInput.close();
            m_dumpOutput.close();
        }

        @Override
        public void mark(int readLimit)
        {
            m_sourceInput.mark(readLimit);
        }

        @Override
        public boolean markSupported()
        {
            return m_sourceInput.markSupported();
        }

        @Override
        public int read() throws IOException
        {
            int i = m_sourceInput.read();
            // End of stream (-1) is passed back without anything being written to the dump.
            if (i >= 0)
            {
                m_dumpOutput.write(i);
            }
            return i;
        }

        @Override
        public int read(byte[] buffer) throws IOException
        {
            return read(buffer, 0, buffer.length);
        }

        @Override
        public int read(byte[] buffer, int offset, int byteCount) throws IOException
        {
            int n = m_sourceInput.read(buffer, offset, byteCount);
            // A result of 0 or -1 writes nothing. A partial read copies only the n bytes actually
            // filled, starting at offset.
            if (n > 0)
            {
                m_dumpOutput.write(buffer, offset, n);
            }
            return n;
        }

        @Override
        public synchronized void reset() throws IOException
        {
            m_sourceInput.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException
        {
            return m_sourceInput.skip(byteCount);
        }
    }

    private static class DumpProxyOutputStream extends OutputStream
    {
        OutputStream m_targetOutput = null;
        OutputStream m_dumpOutput = null;

        public DumpProxyOutputStream(OutputStream targetOutput, OutputStream dumpOutput)
        {
            m_targetOutput = targetOutput;
            m_dumpOutput = dumpOutput;
        }

        @Override
        public void close() throws IOException
        {
            // The dump is closed before the target, and flush follows the same order.
            m_dumpOutput.close();
            m_targetOutput.close();
        }

        @Override
        public void flush() throws IOException
        {
            m_dumpOutput.flush();
            m_targetOutput.flush();
        }

        @Override
        public void write(int oneByte) throws IOException
        {
            // Each write goes to the dump before the target, so the dump already holds the bytes
            // if the target write then fails.
            m_dumpOutput.write(oneByte);
            m_targetOutput.write(oneByte);
        }

        @Override
        public void write(byte[] buffer) throws IOException
        {
            m_dumpOutput.write(buffer);
            m_targetOutput.write(buffer);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException
        {
            m_dumpOutput.write(buffer, offset, count);
            m_targetOutput.write(buffer, offset, count);
        }
    }

    static OutputStream getDumpOutputStream(String messageid, String io) throws IOException
    {
        try
        {
            File dumpDir = getDumpDir();
            if (dumpDir != null && !dumpDir.exists())
            {
                dumpDir.mkdirs();
            }

            // The name is the message id, a dash (doubled for a one-character id), a random part,
            // then "-soap-in.xml" or "-soap-out.xml", e.g. "42-8811-soap-out.xml".
            String prefix = messageid + "-";
            // File.createTempFile rejects prefixes shorter than three characters, so an id of "7"
            // gives "7-", which is padded to "7--".
            if (prefix.length() < 3)
            {
                prefix = prefix + "-";
            }
            // A null dumpDir makes createTempFile fall back to the default temporary-file
            // directory.
            File tempFile = File.createTempFile(prefix, "-soap-" + io + ".xml", dumpDir);
            return new FileOutputStream(tempFile);
        }
        catch (FileNotFoundException fnfe)
        {
            // Thrown again as a plain IOException carrying only this fixed message.
            throw new IOException(
                "Unexpected condition: could not create temporary file for dump purposes.");
        }

    }

    public static InputStream getInputDumper(InputStream targetInputStream, String messageid)
        throws IOException
    {
        // The dump file is created before the proxy, so a failure to create it is thrown before
        // any source byte is read.
        return new DumpProxyInputStream(targetInputStream, getDumpOutputStream(messageid, "in"));
    }

    public static OutputStream getOutputDumper(OutputStream targetOutputStream, String messageid)
        throws IOException
    {
        // The caller must close the returned stream so that the dump file is closed along with the
        // target.
        return new DumpProxyOutputStream(targetOutputStream, getDumpOutputStream(messageid, "out"));
    }
}
