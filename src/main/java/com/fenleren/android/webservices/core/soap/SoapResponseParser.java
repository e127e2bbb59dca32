/*
 * Runs one response parse for a subclass. parse can wrap the input with a SoapDump input dumper,
 * passes the stream and charset name to the abstract onParse, and returns its result. Around that
 * call it sends a started notification and then one outcome (completed, error or cancelled)
 * through private notification methods. WebServiceException, IOException and runtime exceptions
 * are rethrown unchanged.
 */
package com.fenleren.android.webservices.core.soap;

import com.fenleren.android.common.events.EventSource;
import com.fenleren.android.common.exceptions.ThreadCancelledException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapResponseParser<T> extends EventSource<SoapResponseParserListener<T>>
{
    /**
     * Subclasses read the response from inStream and return the parsed value, which parse hands
     * back as it is.
     */
    public abstract T onParse(InputStream inStream, String charsetName) throws IOException, WebServiceException;

    // ==============================================================================================
    @Override
    protected Class<SoapResponseParserListener<T>> getListenerClass()
    {
        return null;
    }

    // ==============================================================================================
    private void onParsingCancelled()
    {
    }

    private void onParsingCompleted(T result)
    {
    }

    private void onParsingError(Exception ex)
    {
    }

    private void onParsingStarted()
    {
    }

    // ==============================================================================================
    public final T parse(InputStream inStream, String charsetName) throws IOException, WebServiceException
    {
        boolean completionNotified = false;
        // Called before dump wrapping, so the start notification comes before any outcome
        // notification.
        onParsingStarted();
        try
        {
            if (m_dumpEnabled) {
                if (m_dumpPrefix == null) {
                    // The default prefix is stored in the field, so later parses on this instance
                    // reuse it.
                    m_dumpPrefix = getClass().getSimpleName();
                }

                // onParse then reads from the stream returned by SoapDump.getInputDumper and not
                // from the caller's stream directly.
                inStream = SoapDump.getInputDumper(inStream, m_dumpPrefix);
            }

            T result = onParse(inStream, charsetName);
            // Completion, with the result, is reported only when onParse returned normally.
            onParsingCompleted(result);

            completionNotified = true;
            return result;
        }
        catch (WebServiceException e)
        {
            completionNotified = true;
            onParsingError(e);
            throw e;
        }
        catch (IOException e)
        {
            completionNotified = true;
            onParsingError(e);
            throw e;
        }
        catch (ThreadCancelledException e)
        {
            completionNotified = true;
            // Checked before the RuntimeException branch, so cancellation is reported as cancelled
            // and not as an error.
            onParsingCancelled();
            throw e;
        }
        catch (RuntimeException e)
        {
            completionNotified = true;
            onParsingError(e);
            throw e;
        }
        finally
        {
            // Reached only by something that no catch above matched, such as an Error; it is
            // reported as an error with a null exception and still propagates.
            if (!completionNotified)
                onParsingError(null);
        }
    }

    // ==============================================================================================
    public final void enableDump(boolean dump)
    {
        m_dumpEnabled = dump;
    }

    public final void setDumpFile(String prefix)
    {
        m_dumpPrefix = prefix;
    }

    // ==============================================================================================
    boolean m_dumpEnabled = false;
    /**
     * Null until set by setDumpFile or filled in by parse when dumping is on.
     */
    String m_dumpPrefix = null;
}
