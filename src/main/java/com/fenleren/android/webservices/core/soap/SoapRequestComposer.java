/*
 * Writes a SOAP 1.1 request envelope to an output stream using an XmlPullParser serializer.
 * compose is the entry point. It can wrap the stream with a SoapDump output dumper, then takes a
 * fresh serializer from a lazily created, class-wide, namespace-aware factory and writes Envelope,
 * Header and Body in that fixed order. Subclasses fill in Header and Body through onComposeHeader
 * and onComposeBody, and each receives the serializer already inside the matching element.
 * Serializer and composer failures are wrapped into ClientException, I/O failures are rethrown
 * unchanged, and each outcome goes to a private notification method.
 */
package com.fenleren.android.webservices.core.soap;

import com.fenleren.android.common.events.EventSource;
import com.fenleren.android.common.exceptions.ThreadCancelledException;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.exceptions.ClientException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapRequestComposer extends EventSource<SoapRequestComposerListener>
{
    /**
     * Shared by every composer instance; getFactory creates it on first use and reuses it for all
     * later compose calls.
     */
    private static XmlPullParserFactory s_parserFactory = null;

    /**
     * Read at the start of compose, so enableDump must be called before compose to affect that
     * request.
     */
    boolean m_dumpEnabled = false;
    /**
     * When dumping is on and this is still null, compose stores the subclass's simple class name
     * here, and that name is kept for later calls.
     */
    String m_dumpPrefix = null;

    /**
     * The Body element is written even when onComposeBody adds nothing, so the envelope always has
     * a Body.
     */
    private final void composeBody(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        serializer.startTag(m_SOAP_ENV_NS, "Body");
        onComposeBody(serializer);
        serializer.endTag(m_SOAP_ENV_NS, "Body");
    }

    private final void composeDocument(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        serializer.startDocument(null, true);
        // The prefix has to be bound before the Envelope start tag is written so that Envelope,
        // Header and Body come out as soap-prefixed elements in the envelope namespace.
        serializer.setPrefix("soap", m_SOAP_ENV_NS);
        serializer.startTag(m_SOAP_ENV_NS, "Envelope");
        // Header is always written before Body, and anything from composeOthers comes after Body,
        // keeping the SOAP envelope order.
        composeHeader(serializer);
        composeBody(serializer);
        composeOthers(serializer);
        serializer.endTag(m_SOAP_ENV_NS, "Envelope");
        serializer.endDocument();
    }

    /**
     * Like the Body, the Header element is written unconditionally, so a request with no header
     * content still carries an empty Header.
     */
    private final void composeHeader(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        serializer.startTag(m_SOAP_ENV_NS, "Header");
        onComposeHeader(serializer);
        serializer.endTag(m_SOAP_ENV_NS, "Header");
    }

    // Composes additional envelope content after the body
    private void composeOthers(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        // Do nothing
    }

    // Override this method to return a custom SOAP Action. The default SOAP Action is an empty string.
    public String getSoapAction()
    {
        return "";
    }

    // Override each method to specify the body and header section for your SOAP request
    protected void onComposeBody(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        // Do nothing
    }

    /**
     * By default the Header element stays empty; subclasses write header entries here, with the
     * serializer already inside Header.
     */
    protected void onComposeHeader(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        // Do nothing
    }

    // ==============================================================================================
    @Override
    protected Class<SoapRequestComposerListener> getListenerClass()
    {
        return SoapRequestComposerListener.class;
    }

    /**
     * Synchronized so that two threads calling compose for the first time at once still share a
     * single factory.
     */
    private static synchronized XmlPullParserFactory getFactory() throws XmlPullParserException
    {
        if (s_parserFactory == null)
        {
            s_parserFactory = XmlPullParserFactory.newInstance();
            s_parserFactory.setNamespaceAware(true);
        }

        return s_parserFactory;
    }

    // ==============================================================================================
    private final void onRequestCancelled()
    {
    }

    private final void onRequestCompleted()
    {
    }

    private final void onRequestError(Exception ex)
    {
    }

    private final void onRequestStarted()
    {
    }

    // ==============================================================================================
    public final void compose(OutputStream outStream, String encoding) throws IOException, WebServiceException
    {
        // Runs before dump wrapping and serializer creation, so the start notification comes
        // before any outcome notification.
        onRequestStarted();

        // Every handled path sets this so the finally block can tell whether an outcome was
        // already reported.
        boolean completionNotified = false;
        try
        {
            if (m_dumpEnabled)
            {
                if (m_dumpPrefix == null)
                    m_dumpPrefix = getClass().getSimpleName();

                // From here on the serializer writes into the stream returned by
                // SoapDump.getOutputDumper, not directly into the caller's stream.
                outStream = SoapDump.getOutputDumper(outStream, m_dumpPrefix);
            }

            // Initialize XML serializer
            XmlSerializer serializer = getFactory().newSerializer();
            // The caller's encoding goes straight to the serializer, and each compose call gets
            // its own serializer.
            serializer.setOutput(outStream, encoding);

            // compose document
            composeDocument(serializer);

            // Reached only after endDocument, so completion is reported only for a fully written
            // envelope.
            onRequestCompleted();
            completionNotified = true;
        }
        catch (XmlPullParserException e)
        {
            completionNotified = true;
            onRequestError(e);
            // A failure to create the serializer becomes a ClientException that keeps the original
            // as its cause.
            throw new ClientException("Can not create xml serializer.", e);
        }
        catch (XmlComposerException e)
        {
            completionNotified = true;
            onRequestError(e);
            throw new ClientException("Failed to compose xml request.", e);
        }
        catch (IOException e)
        {
            completionNotified = true;
            onRequestError(e);
            // I/O failures are rethrown unchanged because compose declares IOException.
            throw e;
        }
        catch (ThreadCancelledException e)
        {
            completionNotified = true;
            // Cancellation is caught before the RuntimeException branch, so it is reported as
            // cancelled and not as an error.
            onRequestCancelled();
            throw e;
        }
        catch (RuntimeException e)
        {
            completionNotified = true;
            onRequestError(e);
            throw e;
        }
        finally
        {
            // report failures not handled above
            if (!completionNotified)
                onRequestError(null);
        }
    }

    // ==============================================================================================
    public final void enableDump(boolean dump)
    {
        m_dumpEnabled = dump;
    }

    public final void setDumpFile(String prefix)
    {
        // A null prefix makes compose fall back to the simple class name.
        m_dumpPrefix = prefix;
    }

    // ==============================================================================================
    private static final String m_SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
}
