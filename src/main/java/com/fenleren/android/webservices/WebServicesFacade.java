package com.fenleren.android.webservices;

import android.content.Context;
import android.net.Uri;

import com.fenleren.android.webservices.conferencing.ConferencingService;
import com.fenleren.android.webservices.conferencing.SoapConferencingService;
import com.fenleren.android.webservices.core.entities.WebServiceCredentials;
import com.fenleren.android.webservices.core.soap.SoapOperationFactory;
import com.fenleren.android.webservices.messaging.MessagingService;
import com.fenleren.android.webservices.messaging.SoapMessagingService;
import com.fenleren.android.webservices.provisioning.ProvisioningService;
import com.fenleren.android.webservices.provisioning.SoapProvisioningService;

/**
 * A facade that presents the available web services.
 */
public class WebServicesFacade
{
    /**
     * One factory is shared by all three services, so shutdown affects every service this facade
     * returns.
     */
    final SoapOperationFactory m_operationFactory;
    final ConferencingService m_conferencingService;
    final MessagingService m_messagingService;
    final ProvisioningService m_provisioningService;
    
    /**
     * A constructor that only takes the base parameters
     * for the web services: Application Context, service endpoint and Credentials.
     * @param context - The Context
     * @param serviceEndpoint - The service endpoint
     * @param credentials - The Credentials
     */
    public WebServicesFacade(Context context, Uri serviceEndpoint, WebServiceCredentials credentials)
    {
        // Certificates are not ignored by default (ignoreCerts is false).
        this(new SoapOperationFactory(context, serviceEndpoint, credentials, false));
    }
    
    /**
     * A constructor that takes the base parameters for the web services and
     * an additional option for the {@link SoapOperationFactory}.
     * @param context   - The Context
     * @param serviceEndpoint - The service endpoint
     * @param credentials - The Credentials
     * @param ignoreCerts - passed on to the {@link SoapOperationFactory}
     */
    public WebServicesFacade(Context context, Uri serviceEndpoint, WebServiceCredentials credentials, boolean ignoreCerts)
    {
        // ignoreCerts is passed through unchanged; its effect lives in SoapOperationFactory.
        this(new SoapOperationFactory(context, serviceEndpoint, credentials, ignoreCerts));
    }

    /**
     * Constructor that takes in a custom operation factory.
     * @param factory - An operation factory instance
     */
    public WebServicesFacade(SoapOperationFactory factory)
    {
        // Not null-checked here. All three services are created at once and share this factory.
        m_operationFactory = factory;
        m_conferencingService = new SoapConferencingService(m_operationFactory);
        m_messagingService = new SoapMessagingService(m_operationFactory);
        m_provisioningService = new SoapProvisioningService(m_operationFactory);
    }

    /**
     * Retrieves the {@link ConferencingService} instance.
     * @return the {@link ConferencingService} instance of this facade.
     */
    public ConferencingService getConferencingService()
    {
        return m_conferencingService;
    }
    
    /**
     * Retrieves the {@link MessagingService} instance.
     * @return the {@link MessagingService} instance of this facade.
     */
    public MessagingService getMessagingService()
    {
        return m_messagingService;
    }
    
    /**
     * Retrieves the {@link ProvisioningService} instance.
     * @return the {@link ProvisioningService} instance of this facade.
     */
    public ProvisioningService getProvisioningService()
    {
        return m_provisioningService;
    }
    
    /**
     * Shuts down the underlying operation factory, passing on <code>forced</code>.
     */
    public void shutdown(boolean forced)
    {
        // The getters still return the same services afterwards, now backed by the shut-down
        // factory.
        m_operationFactory.shutdown(forced);
    }
}
