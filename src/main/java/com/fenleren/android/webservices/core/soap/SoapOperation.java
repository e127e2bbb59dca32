/*
 * Runs one SOAP call over HTTP POST as a state machine that moves from READY through EXECUTING to
 * COMPLETED, CANCELLED or FAILED. execute() claims the READY state, and doExecute() builds the
 * POST through onPrepareHttpRequest. It sends the POST with this operation's own HttpClient and
 * hands the reply to onProcessHttpResponse, which stores the parsed value in m_result. Every state
 * change is reported to SoapOperationListener instances through onStateChanged. cancel() may run
 * from another thread and shuts the client's connection manager down to interrupt a call in
 * flight.
 */
package com.fenleren.android.webservices.core.soap;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenleren.android.common.io.SmartBufferOutputStream;
import com.fenleren.android.common.state.StateMachine;
import com.fenleren.android.common.utils.Paths;
import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Streams;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.common.xml.XmlUtils;
import com.fenleren.android.webservices.core.exceptions.BadResponseException;
import com.fenleren.android.webservices.core.exceptions.NetworkException;
import com.fenleren.android.webservices.core.exceptions.NonSoapResponseException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SoapOperation<T> extends
        StateMachine<SoapOperation<T>, SoapOperation.OperationState, SoapOperationListener<T>> {
    static class OperationStateTransition extends StateMachine.StateTransition<OperationState> {
        public OperationStateTransition(OperationState from, OperationState to) {
            super(from, to);
        }
    }

    /**
     * Lifecycle states; only READY and EXECUTING have outgoing moves in STATE_TRANSITIONS, so the
     * other three are final.
     */
    public enum OperationState {
        READY, EXECUTING, COMPLETED, CANCELLED, FAILED
    }

    private static final String TAG = Tags.getTag(SoapOperation.class);

    private static final String TAG_DUMP = SoapOperation.class.getSimpleName() + "-DUMP";

    /**
     * Allowed moves handed to the StateMachine constructor. No entry leaves COMPLETED, CANCELLED
     * or FAILED, and READY may jump straight to a final state without passing through EXECUTING.
     */
    private static final Set<OperationStateTransition> STATE_TRANSITIONS;

    static {
        STATE_TRANSITIONS = new HashSet<OperationStateTransition>();
        STATE_TRANSITIONS.add(new OperationStateTransition(OperationState.READY, OperationState.FAILED));
        STATE_TRANSITIONS.add(new OperationStateTransition(OperationState.READY, OperationState.CANCELLED));
        STATE_TRANSITIONS.add(new OperationStateTransition(OperationState.READY, OperationState.COMPLETED));
        STATE_TRANSITIONS.add(new OperationStateTransition(OperationState.READY, OperationState.EXECUTING));
        STATE_TRANSITIONS.add(new OperationStateTransition(OperationState.EXECUTING, OperationState.COMPLETED));
        STATE_TRANSITIONS.add(new OperationStateTransition(OperationState.EXECUTING, OperationState.CANCELLED));
        STATE_TRANSITIONS.add(new OperationStateTransition(OperationState.EXECUTING, OperationState.FAILED));
    }

    /**
     * Socket factory for the https scheme that creates both plain and layered sockets from its own
     * TLS SSLContext rather than from the parent's.
     */
    private class MySSLSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            sslContext.init(null, new TrustManager[] { tm }, null);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

    }

    /**
     * Request entity that closes its source stream as soon as its content has been written out;
     * the int length is passed to InputStreamEntity as is.
     */
    private static class AutoCloseInputStreamEntity extends InputStreamEntity {
        final InputStream m_in;

        public AutoCloseInputStreamEntity(InputStream in, int length) {
            super(in, length);
            m_in = in;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            super.writeTo(out);
            // close input stream
            m_in.close();
        }
    }

    /**
     * Streaming request body used when the endpoint scheme is neither http nor https. It has no
     * length and is always sent chunked, and it can neither be replayed nor read back, so the SOAP
     * XML goes straight onto the connection in writeTo.
     */
    private class SoapRequestEntity implements HttpEntity {
        Boolean m_bStreaming = false;

        public void consumeContent() throws IOException {
        }

        public InputStream getContent() throws IOException, IllegalStateException {
            throw new IOException("Can not provide content input stream.");
        }

        public Header getContentEncoding() {
            return null;
        }

        public long getContentLength() {
            return -1;
        }

        public Header getContentType() {
            return null;
        }

        public boolean isChunked() {
            // always sent chunked
            return true;
        }

        public boolean isRepeatable() {
            return false;
        }

        public boolean isStreaming() {
            synchronized (m_bStreaming) {
                return m_bStreaming;
            }
        }

        /**
         * Composes the envelope directly onto the connection, gzip-compressing it when m_useGzip
         * is set; closing the GZIPOutputStream writes its trailer. A WebServiceException from the
         * composer is wrapped because writeTo may only throw IOException, and doExecute unwraps it
         * again.
         */
        public void writeTo(OutputStream outstream) throws IOException {
            try {
                synchronized (m_bStreaming) {
                    m_bStreaming = true;
                }

                OutputStream outProxy = null;
                if (m_useGzip) {
                    outProxy = new GZIPOutputStream(outstream);
                } else {
                    outProxy = outstream;
                }

                // compose request over streams 'outProxy'
                m_request.compose(outProxy, m_encoding);

                outProxy.flush();
                outProxy.close();

                synchronized (m_bStreaming) {
                    m_bStreaming = false;
                }
            } catch (WebServiceException e) {
                throw new WebServiceWrapperIOException(e);
            }
        }

    }

    /**
     * Carries a WebServiceException through HttpClient calls that are declared to throw only
     * IOException. doExecute catches it before its general IOException branch and rethrows the
     * original exception.
     */
    private static class WebServiceWrapperIOException extends IOException {
        private WebServiceException m_exception = null;

        static final long serialVersionUID = 1l;

        public WebServiceWrapperIOException(WebServiceException e) {
            m_exception = e;
        }

        public WebServiceException getException() {
            return m_exception;
        }
    }

    private final SoapRequestComposer m_request;

    private final SoapResponseParser<T> m_response;
    private final HttpClient m_httpClient;

    private final Uri m_requestUri;

    private final String m_encoding;

    private final boolean m_useGzip;

    private T m_result;

    private final boolean m_dumpRequest = false;

    private final boolean m_dumpResponse = false;

    private final Context m_context;

    /**
     * Fails fast on a null context, endpoint, request or parser; encoding is not checked and is
     * passed unchanged to both composer and parser. The HTTP client is chosen once from shared
     * preferences and belongs to this operation alone, so cancel() can shut it down without
     * affecting other operations.
     */
    public SoapOperation(Context context, Uri endpoint, SoapRequestComposer request, SoapResponseParser<T> response,
            String encoding, boolean useGzip) {
        super(OperationState.READY, OperationState.FAILED, STATE_TRANSITIONS);

        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(endpoint, "endpoint");
        Preconditions.checkNotNull(request, "request");
        Preconditions.checkNotNull(response, "response");

        m_context = context;
        m_requestUri = endpoint;
        m_request = request;
        m_response = response;
        m_encoding = encoding;
        m_useGzip = useGzip;

        if (trustAllCertificate())
            m_httpClient = getHttpClientWithCustomSchema();
        else
            m_httpClient = new DefaultHttpClient();

        // disable handshaking on "Expect: 100-Continue"
        m_httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
    }

    /**
     * Sends one POST and returns whatever onProcessHttpResponse stored in m_result.
     * ClientProtocolException is itself an IOException, so it is caught first and becomes
     * BadResponseException. A wrapped composer failure is unwrapped, and any other IOException,
     * including one caused by cancel() shutting the connection manager mid-call, becomes
     * NetworkException. An IllegalArgumentException becomes NonSoapResponseException.
     */
    private T doExecute() throws WebServiceException {
        // cancel() does not take this lock, so it can shut the client down while a call holds it.
        synchronized (m_httpClient) {
            try {
                // create request
                HttpPost httpRequest = new HttpPost(m_requestUri.toString());
                onPrepareHttpRequest(httpRequest);

                // execute and handle response
                Log.i(TAG, "Executing a " + m_request + " to " + m_requestUri.toString());
                HttpResponse httpResponse = m_httpClient.execute(httpRequest);
                Log.i(TAG, "Result: " + httpResponse.getStatusLine());

                onProcessHttpResponse(httpResponse);

                return m_result;

            } catch (ClientProtocolException e) {
                throw new BadResponseException(e);
            } catch (WebServiceWrapperIOException e) {
                throw e.getException();
            } catch (IOException e) {
                throw new NetworkException(e);
            } catch (IllegalArgumentException e) {
                throw new NonSoapResponseException(e);
            }
        }
    }

    /**
     * Reads the whole stream line by line, joining lines without separators, and logs the text
     * pretty-printed by XmlUtils; the stream is consumed.
     */
    private void dumpRequest(InputStream in) throws IOException {
        Log.e(TAG_DUMP, "DUMPING HTTP SERVER REQUEST.");
        Log.e(TAG_DUMP, "Request body: ");
        InputStreamReader cr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(cr);
        String l = null;
        StringBuilder sb = new StringBuilder();
        while ((l = br.readLine()) != null) {
            sb.append(l);
        }
        Log.e(TAG_DUMP, XmlUtils.format(sb.toString()));
    }

    /**
     * Logs the headers and the decoded body, then returns a replacement stream because the
     * original has been consumed. For a gzip reply the body is inflated for the log and compressed
     * again into pbao, so the returned stream still holds gzip data that onProcessHttpResponse
     * unwraps as usual. Otherwise both buffers get the same raw bytes.
     */
    private InputStream dumpResponse(HttpResponse httpResponse) throws IOException {
        InputStream in = httpResponse.getEntity().getContent();

        Log.e(TAG_DUMP, "DUMPING HTTP SERVER RESPONSE.");

        Log.e(TAG_DUMP, "Response headers: ");
        for (Header h : httpResponse.getAllHeaders()) {
            Log.e(TAG_DUMP, h.toString());
        }

        Log.e(TAG_DUMP, "Response body: ");
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        // wrap response stream with compression streams
        ByteArrayOutputStream pbao = new ByteArrayOutputStream();
        Header encHeader = httpResponse.getFirstHeader("Content-Encoding");
        OutputStream pout = pbao;
        if (encHeader != null && "gzip".equals(encHeader.getValue())) {
            in = new GZIPInputStream(in);
            pout = new GZIPOutputStream(pbao);
        }

        // read the stream
        byte[] buffer = new byte[1000];
        int read;
        while ((read = in.read(buffer)) > 0) {
            // buffer the bytes read
            pout.write(buffer, 0, read);

            // buffer the unzipped bytes
            bao.write(buffer, 0, read);
        }
        bao.close();
        pout.close();

        Log.e(TAG_DUMP, XmlUtils.format(bao.toString()));
        in = new ByteArrayInputStream(pbao.toByteArray());

        return in;
    }

    /**
     * Builds a client with a pooled, thread-safe connection manager allowing 30 connections in
     * total and 30 per route. It registers plain sockets on port 80 for http and
     * MySSLSocketFactory on port 443 for https, and uses HTTP/1.1 with the expect-continue
     * handshake turned off.
     */
    private DefaultHttpClient getHttpClientWithCustomSchema() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            SchemeRegistry registry = new SchemeRegistry();

            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            HttpParams params = new BasicHttpParams();
            params.setParameter("http.conn-manager.max-total", 30);
            params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
            params.setParameter("http.protocol.expect-continue", false);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (KeyStoreException e) {} catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the SOAPAction and Content-Type headers, plus both Accept-Encoding and Content-Encoding
     * when gzip is on, then attaches the body. For http and https the envelope is composed in full
     * into a SmartBufferOutputStream under the app temp directory and copied into a
     * ByteArrayEntity, which gives a known length and a repeatable entity. Any other scheme gets
     * the chunked SoapRequestEntity, which composes while sending.
     */
    private void onPrepareHttpRequest(HttpPost httpRequest) throws IOException, WebServiceException {

        // SOAPAction header
        httpRequest.addHeader("SOAPAction", m_request.getSoapAction());

        // Content-Type Header
        httpRequest.addHeader("Content-Type", "text/xml");

        // Accept-Encoding header
        if (m_useGzip) {
            httpRequest.addHeader("Accept-Encoding", "gzip");
            httpRequest.addHeader("Content-Encoding", "gzip");
        }

        // Compose Http Request
        boolean isHttps = "https".equals(m_requestUri.getScheme());
        if ("http".equals(m_requestUri.getScheme()) || isHttps) {
            // compose entity into a buffer first
            File tmpDir = Paths.getAppTmpDir(m_context);
            SmartBufferOutputStream sboutStream = new SmartBufferOutputStream(tmpDir, 1,
                    1024);
            // buffer also compressed stream, if compression is enabled
            OutputStream outBuff = null;
            if (m_useGzip) {
                outBuff = new GZIPOutputStream(sboutStream);
            } else {
                outBuff = sboutStream;
            }
            try {
                m_request.compose(outBuff, m_encoding);
                outBuff.flush();
            } finally {
                // Closing here writes the gzip trailer before the buffer is read back, and it also
                // runs when compose throws.
                outBuff.close();
            }

            // get buffered data from stream to build http entity
            InputStream in = sboutStream.getInputStream();
            try {
                byte[] buff = new byte[in.available()];
                in.read(buff, 0, in.available());

                // build entity over buffer
                ByteArrayEntity be = new ByteArrayEntity(buff);
                httpRequest.setEntity(be);
            } finally {
                Streams.closeQuietly(in);
            }
        } else {
            // use streaming entity and serialize XML tree to request's
            // OutputStream
            SoapRequestEntity requestEntity = new SoapRequestEntity();
            httpRequest.setEntity(requestEntity);
        }
    }

    /**
     * Accepts only status 200 and 500; 500 is kept because SOAP faults arrive with that status, so
     * the fault body still reaches the parser. Any other code, for example 404, drains the entity
     * to free the connection and throws NonSoapResponseException with the reason phrase. The body
     * is gunzipped only when Content-Encoding is exactly gzip, parsed with m_encoding, and closed
     * in every case.
     */
    private void onProcessHttpResponse(HttpResponse httpResponse) throws IOException, WebServiceException {
        // check status code
        if ((httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                && (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_INTERNAL_SERVER_ERROR)) {
            HttpEntity responseEntity = httpResponse.getEntity();
            if (responseEntity != null) {
                try {
                    responseEntity.consumeContent();
                } catch (IOException e) {
                    Log.w(TAG, "Failed to consume response content", e);
                }
            }
            throw new NonSoapResponseException(httpResponse.getStatusLine().getReasonPhrase());
        }

        // parse response
        InputStream in = httpResponse.getEntity().getContent();
        try {
            if (m_dumpResponse) {
                in = dumpResponse(httpResponse);
            }

            Header encHeader = httpResponse.getFirstHeader("Content-Encoding");
            if (encHeader != null && "gzip".equals(encHeader.getValue())) {
                in = new GZIPInputStream(in);
            }

            m_result = m_response.parse(in, m_encoding);

        } finally {
            Streams.closeQuietly(in);
        }
    }

    /**
     * Reads the TrustAllCertificate flag from the app's default shared preferences; when the flag
     * is unset it is false, which selects a plain DefaultHttpClient.
     */
    private boolean trustAllCertificate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        return prefs.getBoolean("TrustAllCertificate", false);
    }

    /**
     * Returns false once the operation has reached COMPLETED, CANCELLED or FAILED. Otherwise,
     * under the state lock, it moves to CANCELLED and then shuts down the connection manager, so
     * the I/O of a running call fails and execute rethrows it as a NetworkException.
     */
    public boolean cancel() {
        synchronized (getStateLock()) {
            if (!isCancellable()) {
                return false;
            }
            setState(OperationState.CANCELLED);
            m_httpClient.getConnectionManager().shutdown();
            return true;
        }
    }

    /**
     * Runs the call on the calling thread and can succeed only once, since only a READY operation
     * passes the check. The move to EXECUTING happens under the state lock, so a concurrent
     * cancel() or a second execute() sees it. m_result is set before the move to COMPLETED, so
     * onOperationCompleted receives the result. A WebServiceException goes to setError and is
     * rethrown, while a RuntimeException moves straight to FAILED.
     */
    public final T execute() throws WebServiceException {
        synchronized (getStateLock()) {
            if (!isReady()) {
                throw new IllegalStateException();
            }
            setState(OperationState.EXECUTING);
        }
        try {
            m_result = doExecute();
            setState(OperationState.COMPLETED);
            return m_result;
        } catch (WebServiceException e) {
            setError(e);
            throw e;
        } catch (RuntimeException e) {
            setState(OperationState.FAILED);
            throw e;
        } finally {
            // Reached in EXECUTING only when no earlier step left that state, such as after an
            // Error that is neither branch above; setError is then called with no exception.
            if (isExecuting()) {
                setError(null);
            }
        }

    }

    /**
     * Raw cast because a Class literal cannot carry the type argument T.
     */
    @Override
    protected Class<SoapOperationListener<T>> getListenerClass() {
        return (Class) SoapOperationListener.class;
    }

    public T getResult() {
        return m_result;
    }

    @Override
    protected SoapOperation<T> getThis() {
        return this;
    }

    /**
     * True only in READY or EXECUTING, the two states with an allowed move to CANCELLED; the state
     * lock is reentrant, so cancel() can test and act under one hold.
     */
    public boolean isCancellable() {
        synchronized (getStateLock()) {
            return isReady() || isExecuting();
        }
    }

    public boolean isCancelled() {
        return OperationState.CANCELLED.equals(getState());
    }

    public boolean isCompleted() {
        return OperationState.COMPLETED.equals(getState());
    }

    public boolean isExecuting() {
        return OperationState.EXECUTING.equals(getState());
    }

    public boolean isFailed() {
        return OperationState.FAILED.equals(getState());
    }

    public boolean isReady() {
        return OperationState.READY.equals(getState());
    }

    @Override
    protected void onInvalidStateTransition(OperationState start, OperationState end) {
        Log.d(TAG, String.format("Invalid state transition requested: %s -> %s", start, end));
    }

    /**
     * Every listener gets onStateChanged first, then the specific callbacks. EXECUTING adds
     * onOperationStarted, and each final state adds onOperationStopped before
     * onOperationCompleted, onOperationCancelled or onOperationError with getError().
     * SoapOperationFactory uses onOperationStopped to drop finished operations, and a move into
     * READY fires only onStateChanged.
     */
    @Override
    protected void onStateChanged(final OperationState oldState, final OperationState newState) {
        fireEvent(new OperationEvent() {
            public void fireEvent(SoapOperationListener<T> listener) {
                listener.onStateChanged(SoapOperation.this.getThis(), oldState, newState);
                switch (newState) {
                case EXECUTING:
                    listener.onOperationStarted(SoapOperation.this.getThis());
                    break;
                case COMPLETED:
                    listener.onOperationStopped(SoapOperation.this.getThis());
                    listener.onOperationCompleted(SoapOperation.this.getThis(), SoapOperation.this.getResult());
                    break;
                case CANCELLED:
                    listener.onOperationStopped(SoapOperation.this.getThis());
                    listener.onOperationCancelled(SoapOperation.this.getThis());
                    break;
                case FAILED:
                    listener.onOperationStopped(SoapOperation.this.getThis());
                    listener.onOperationError(SoapOperation.this.getThis(), SoapOperation.this.getError());
                    break;
                default:
                }
            }
        }, oldState, newState, getResult(), getError());

    }

    private abstract class OperationEvent extends StateMachineEvent {
    }
}
