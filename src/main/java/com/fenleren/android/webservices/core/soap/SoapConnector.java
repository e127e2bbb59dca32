/*
 * Sends a composed SOAP request as an HTTP POST through an Apache HttpClient supplied by the
 * caller, and parses the response into a typed result. performRequest builds the POST with
 * SOAPAction and XML content-type headers. It attaches an entity that composes the envelope
 * directly into the connection, then checks the status and hands the body to the response parser.
 * Gzip, when enabled at construction, applies both to the outgoing body and to reading the reply.
 * Failures are mapped to WebServiceException subtypes, and composer errors are tunnelled through
 * IOException and unwrapped afterwards.
 */
package com.fenleren.android.webservices.core.soap;

import android.net.Uri;
import android.util.Log;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Streams;
import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.exceptions.BadResponseException;
import com.fenleren.android.webservices.core.exceptions.NetworkException;
import com.fenleren.android.webservices.core.exceptions.NonSoapResponseException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

@Deprecated
public class SoapConnector
{
    private static final String TAG = Tags.getTag(SoapConnector.class);
    private Uri m_endpoint;
    /**
     * Charset used both to compose requests and to parse responses.
     */
    private String m_encoding = "UTF-8";
    private boolean m_useGzip = false;

    /**
     * Null leaves the composer's and parser's own dump setting alone. A non-null value is pushed
     * to them on each request.
     */
    private Boolean m_dumpRequest = null;
    private Boolean m_dumpResponse = null;

    public SoapConnector(Uri endpoint, boolean useGzip)
    {
        Preconditions.checkNotNull(endpoint, "endpoint is empty");

        m_endpoint = endpoint;
        m_useGzip = useGzip;
    }

    /**
     * Writes the envelope on demand instead of buffering it. getContent always fails and the
     * length is reported as unknown (-1). Content type and encoding return null, since
     * performRequest sets those as headers on the POST itself.
     */
    private class SoapRequestEntity implements HttpEntity
    {
        SoapRequestComposer m_soapRequest = null;
        String m_soapRequestEncoding = null;
        Boolean m_bStreaming = false;

        public SoapRequestEntity(SoapRequestComposer soapRequest, String soapRequestEncoding)
        {
            m_soapRequest = soapRequest;
            m_soapRequestEncoding = soapRequestEncoding;
        }

        @Override
        public void consumeContent() throws IOException
        {
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException
        {
            throw new IOException("Can not provide content input stream.");
        }

        @Override
        public Header getContentEncoding()
        {
            return null;
        }

        @Override
        public long getContentLength()
        {
            return -1;
        }

        @Override
        public Header getContentType()
        {
            return null;
        }

        @Override
        public boolean isChunked()
        {
            return false;
        }

        @Override
        public boolean isRepeatable()
        {
            // Reported as repeatable because every writeTo call runs compose again instead of
            // replaying bytes already sent.
            return true;
        }

        @Override
        public boolean isStreaming()
        {
            synchronized (m_bStreaming)
            {
                return m_bStreaming;
            }
        }

        @Override
        public void writeTo(OutputStream outputStream) throws IOException
        {
            try
            {
                synchronized (m_bStreaming)
                {
                    m_bStreaming = true;
                }

                // The gzip wrapper sits beneath the composer, so the envelope is compressed as it
                // is written. This matches the Content-Encoding header that performRequest adds.
                if (m_useGzip)
                {
                    outputStream = new GZIPOutputStream(outputStream);
                }

                if (m_dumpRequest != null)
                {
                    m_soapRequest.enableDump(m_dumpRequest);
                }

                m_soapRequest.compose(outputStream, m_soapRequestEncoding);

                // finish writes the gzip trailer without closing the underlying connection stream,
                // which the HTTP client still owns.
                if (m_useGzip)
                {
                    ((GZIPOutputStream) outputStream).finish();
                }

                outputStream.flush();

                synchronized (m_bStreaming)
                {
                    m_bStreaming = false;
                }

            }
            catch (WebServiceException e)
            {
                // HttpEntity.writeTo may throw only IOException, so composer errors are wrapped
                // here. performRequest unwraps them so the caller receives the original
                // WebServiceException.
                throw new WebServiceWrapperIOException(e);
            }
        }

    }

    public void enableDump(Boolean dump)
    {
        // Applies one setting to both directions. Passing null goes back to not overriding either
        // side.
        enableDump(dump, dump);
    }

    public void enableDump(Boolean dumpRequest, Boolean dumpResponse)
    {
        m_dumpRequest = dumpRequest;
        m_dumpResponse = dumpResponse;
    }

    public <T> T performRequest(HttpClient httpClient, SoapRequestComposer soapRequest,
        SoapResponseParser<T> soapResponseParser) throws WebServiceException
    {
        return performRequest(httpClient, null, soapRequest, soapResponseParser);
    }

    public <T> T performRequest(HttpClient httpClient, String endpointSubpath,
        SoapRequestComposer soapRequest, SoapResponseParser<T> soapResponseParser)
        throws WebServiceException
    {
        Uri endpoint = m_endpoint;
        // When Strings.hasValue rejects the subpath, as with the null passed by the shorter
        // overload, the base endpoint is used. Otherwise the subpath is appended with
        // Uri.withAppendedPath.
        if (Strings.hasValue(endpointSubpath))
        {
            endpoint = Uri.withAppendedPath(m_endpoint, endpointSubpath);
        }

        HttpPost httpPost = new HttpPost(endpoint.toString());
        httpPost.addHeader("SOAPAction", soapRequest.getSoapAction());
        httpPost.addHeader(HttpSpec.Headers.ContentType, HttpSpec.Mimes.Xml);

        if (m_useGzip)
        {
            // One header asks the server to gzip its reply and the other declares the request body
            // gzipped. Whenever gzip is on the reply is read through GZIPInputStream, so the
            // server must answer compressed.
            httpPost.addHeader(HttpSpec.Headers.AcceptEncoding, HttpSpec.Encodings.Gzip);
            httpPost.addHeader(HttpSpec.Headers.ContentEncoding, HttpSpec.Encodings.Gzip);
        }

        try
        {
            httpPost.setEntity(new SoapRequestEntity(soapRequest, m_encoding));

            Log.i(TAG,
                "Executing a " + soapRequest + " to " + endpoint.toString());

            // The entity's writeTo runs inside execute, so composition errors surface from this
            // call as WebServiceWrapperIOException.
            HttpResponse httpResponse = httpClient.execute(httpPost);

            Log.i(TAG, "Result: " + httpResponse.getStatusLine());

            // 200 and 500 both carry a SOAP envelope, 500 being used for faults. Any other status
            // is reported without parsing the body.
            if (httpResponse.getStatusLine().getStatusCode() != HttpSpec.StatusCodes.Ok
                && httpResponse.getStatusLine().getStatusCode() != HttpSpec.StatusCodes.InternalServerError)
            {
                HttpEntity responseEntity = httpResponse.getEntity();
                if (responseEntity != null)
                {
                    try
                    {
                        // The body is consumed before throwing so that the client's connection is
                        // not left holding unread content. A failure here is only logged, so the
                        // status-based exception below is still thrown.
                        responseEntity.consumeContent();
                    }
                    catch (IOException e)
                    {
                        Log.w(TAG, "Failed to consume response content", e);
                    }
                }
                throw new NonSoapResponseException(httpResponse.getStatusLine().getReasonPhrase());
            }

            // A 500 body goes to the same parser as a 200 body. The envelope is read whatever the
            // status.
            InputStream inputStream = httpResponse.getEntity().getContent();
            try
            {
                if (m_useGzip)
                {
                    inputStream = new GZIPInputStream(inputStream);
                }

                if (m_dumpResponse != null)
                {
                    soapResponseParser.enableDump(m_dumpResponse);
                }

                return soapResponseParser.parse(inputStream, m_encoding);
            }
            finally
            {
                // Closing the gzip wrapper also closes the entity stream beneath it.
                Streams.closeQuietly(inputStream);
            }
        }
        catch (ClientProtocolException e)
        {
            // ClientProtocolException is an IOException, so it has to be caught before the generic
            // IOException branch to be reported as a bad response and not as a network failure.
            throw new BadResponseException(e);
        }
        catch (WebServiceWrapperIOException e)
        {
            // For the same reason this catch comes before IOException: the wrapper is itself an
            // IOException and would otherwise become a NetworkException.
            throw e.getException();
        }
        catch (IOException e)
        {
            // Any other I/O failure becomes a network error, including one raised while
            // GZIPInputStream reads the response's gzip header.
            throw new NetworkException(e);
        }
    }

    /**
     * Private carrier that lets a WebServiceException cross the IOException-only
     * HttpEntity.writeTo boundary. It holds no message or cause of its own.
     */
    private static class WebServiceWrapperIOException extends IOException
    {
        static final long serialVersionUID = 1L;
        private WebServiceException m_exception = null;

        public WebServiceWrapperIOException(WebServiceException exception)
        {
            m_exception = exception;
        }

        public WebServiceException getException()
        {
            return m_exception;
        }
    }
}
