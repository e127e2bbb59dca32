/*
 * Builds SoapOperation instances that share one endpoint, credentials, encoding, gzip setting and
 * dump flags, and tracks those still running. Settings are read when createOperation runs, so a
 * change affects only operations created later. Each new operation is stored in m_operations and
 * removed by a listener once it stops, which lets cancelPendingOperations and shutdown reach every
 * operation still in flight.
 */
package com.fenleren.android.webservices.core.soap;

import android.content.Context;
import android.net.Uri;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.webservices.core.entities.WebServiceCredentials;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SoapOperationFactory {
    private String m_encoding;
    private boolean m_useGzip;
    /**
     * Null leaves the composer's and parser's own dump settings untouched.
     */
    private Boolean m_dumpRequest;
    private Boolean m_dumpResponse;
    private boolean m_alive;
    /**
     * Used as a concurrent set of live operations, so removals from listeners on other threads can
     * happen while the keys are being iterated.
     */
    private final ConcurrentHashMap<SoapOperation<?>, Boolean> m_operations;
    private Uri m_endpoint;
    private WebServiceCredentials m_credentials;
    private Context m_context;

    /**
     * Encoding starts as UTF-8. Context is not checked here, but SoapOperation rejects a null one
     * when an operation is created.
     */
    public SoapOperationFactory(Context context, Uri endpoint, WebServiceCredentials credentials, boolean useGzip) {
        m_encoding = "UTF-8";
        m_useGzip = true;
        m_dumpRequest = null;
        m_dumpResponse = null;
        m_alive = true;
        m_operations = new ConcurrentHashMap<SoapOperation<?>, Boolean>();

        Preconditions.checkNotNull(endpoint, "endpoint is empty");
        Preconditions.checkNotNull(credentials, " credentials are empty");

        m_context = context;
        m_endpoint = endpoint;
        m_credentials = credentials;
        m_useGzip = useGzip;
    }

    /**
     * Counts only operations whose cancel() returned true, so those that finished in the meantime
     * are not counted.
     */
    public int cancelPendingOperations() {
        int numOperations = 0;
        for (SoapOperation<?> operation : m_operations.keySet()) {
            if (operation.cancel()) {
                numOperations++;
            }
        }

        return numOperations;
    }

    /**
     * Stores the factory's credentials on the given composer itself before creating the operation.
     */
    public <T> SoapOperation<T> createAuthenticatedOperation(String suffixUrl, AuthSoapRequestComposer request,
            SoapResponseParser<T> response) {
        request.setCredentials(m_credentials);
        return createOperation(suffixUrl, request, response);
    }

    /**
     * Under the factory lock, creation is refused after shutdown. suffixUrl is appended as a path
     * segment when it has a value, for example endpoint .../Service with suffix Orders gives
     * .../Service/Orders; otherwise the bare endpoint is used.
     */
    public <T> SoapOperation<T> createOperation(String suffixUrl, SoapRequestComposer request,
            SoapResponseParser<T> response) {
        synchronized (this) {
            if (!m_alive) {
                throw new IllegalStateException("SoapOperationFactory was shutdown.");
            }
            Uri realUrl = m_endpoint;
            if (Strings.hasValue(suffixUrl)) {
                realUrl = Uri.withAppendedPath(m_endpoint, suffixUrl);
            }

            if (m_dumpRequest != null) {
                request.enableDump(m_dumpRequest);
            }

            if (m_dumpResponse != null) {
                response.enableDump(m_dumpResponse);
            }

            final SoapOperation<T> operation = new SoapOperation<T>(m_context, realUrl, request, response, m_encoding, m_useGzip);
            m_operations.put(operation, true);
            // The listener is registered before the operation is returned, so even a call that
            // finishes at once is removed from m_operations.
            operation.addListener(new AbstractSoapOperationListener<T>() {
                @Override
                public void onOperationStopped(SoapOperation<T> op) {
                    m_operations.remove(operation);
                }
            });
            return operation;
        }
    }

    public void enableDump(Boolean dumpRequest) {
        synchronized (this) {
            enableDump(dumpRequest, dumpRequest);
        }
    }

    public void enableDump(Boolean dumpRequest, Boolean dumpResponse) {
        synchronized (this) {
            m_dumpRequest = dumpRequest;
            m_dumpResponse = dumpResponse;
        }
    }

    public String getEncoding() {
        synchronized (this) {
            return m_encoding;
        }
    }

    /**
     * A copy, so callers can iterate it while operations are removed.
     */
    public Set<SoapOperation<?>> getPendingOperations() {
        return new HashSet<SoapOperation<?>>(m_operations.keySet());
    }

    public boolean isAlive() {
        synchronized (this) {
            return m_alive;
        }
    }

    public boolean isGzipEnabled() {
        synchronized (this) {
            return m_useGzip;
        }
    }

    public void setEncoding(String encoding) {
        synchronized (this) {
            m_encoding = encoding;
        }
    }

    public void setGzipEnabled(boolean enabled) {
        synchronized (this) {
            m_useGzip = enabled;
        }

    }

    /**
     * Marks the factory dead first, so createOperation fails from then on; without cancelPending,
     * running operations keep going.
     */
    public void shutdown(boolean cancelPending) {
        synchronized (this) {
            m_alive = false;
            if (cancelPending) {
                cancelPendingOperations();
            }
        }
    }
}
