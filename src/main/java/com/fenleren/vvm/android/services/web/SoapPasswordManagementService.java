package com.fenleren.vvm.android.services.web;

import android.net.Uri;

import com.fenleren.android.webservices.WebServicesFacade;
import com.fenleren.android.webservices.core.entities.WebServiceCredentials;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.entities.MailboxCredentials;

/**
 * The Class SoapPasswordManagementService.
 */
public class SoapPasswordManagementService implements PasswordManagementService {

    /** The m_endpoint. */
    String m_endpoint;

    /** The m_use gzip. */
    boolean m_useGzip;

    /**
     * Instantiates a new soap password management service.
     * 
     * @param baseEndpoint
     *            the base endpoint
     * @param useGzip
     *            ignored, gzip is always enabled
     */
    public SoapPasswordManagementService(String baseEndpoint, boolean useGzip) {
        // Parsed into a Uri each time getPasswordManagementService runs.
        m_endpoint = baseEndpoint;
        // gzip is always enabled, regardless of the argument.
        m_useGzip = true;
    }

    /**
     * Gets the password management service.
     * 
     * @param credentials
     *            the credentials
     * @return the com.fenleren.android .webservices.messaging. messaging service
     *         to be used
     */
    protected com.fenleren.android.webservices.messaging.MessagingService getPasswordManagementService(
            MailboxCredentials credentials) {
        // Same construction as in SoapMessagingService: a new facade per call, built from the
        // credentials passed in. Null credentials throw NullPointerException.
        WebServiceCredentials wsCredentials = new WebServiceCredentials("http://www.vendor.example/webservices/vxsa/messaging/v1_0_types/",
                credentials.getOrganizationId(), credentials.getPdn(), credentials.getPin());
        WebServicesFacade facade = new WebServicesFacade(VvmApplication.getContext(), Uri.parse(m_endpoint),
                wsCredentials);
        return facade.getMessagingService();
    }

    @Override
    public void setPassword(MailboxCredentials credentials, String newPassword) throws WebServiceException {
        // Not implemented; does nothing.
    }

    @Override
    public boolean isPasswordExpired(MailboxCredentials credentials) throws WebServiceException {
        // Not implemented; the password is never reported as expired.
        return false;
    }

}
