/*
 * Adds optional SOAP authentication to request composition. Credentials, given to the constructor
 * or the setter, are written into the header by onComposeHeader and act as the fallback account
 * identifier for body elements. The composeAccountIdentifier overloads fill in defaults, reusing
 * the lib namespace as the comm namespace and naming the element "accountIdentifier", and all of
 * them end in the five-argument form.
 */
package com.fenleren.android.webservices.core.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.entities.WebServiceCredentials;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class AuthSoapRequestComposer extends SoapRequestComposer
{
    private WebServiceCredentials m_credentials;

    public AuthSoapRequestComposer()
    {
    }

    public AuthSoapRequestComposer(WebServiceCredentials credentials)
    {
        m_credentials = credentials;
    }

    protected void composeAccountIdentifier(XmlSerializer xmlSerializer,
        AccountIdentifier accountIdentifier, String libNamespace) throws IOException,
        XmlComposerException
    {
        composeAccountIdentifier(xmlSerializer, accountIdentifier, libNamespace, libNamespace,
            "accountIdentifier");
    }

    protected void composeAccountIdentifier(XmlSerializer xmlSerializer,
        AccountIdentifier accountIdentifier, String libNamespace, String commNamespace)
        throws IOException, XmlComposerException
    {
        composeAccountIdentifier(xmlSerializer, accountIdentifier, libNamespace, commNamespace,
            "accountIdentifier");
    }

    protected void composeAccountIdentifier(XmlSerializer xmlSerializer,
        AccountIdentifier accountIdentifier, String libNamespace, String commNamespace,
        String elementName) throws IOException, XmlComposerException
    {
        // A null argument falls back to the credentials' identifier, which needs credentials to
        // have been set first because m_credentials is dereferenced without a check.
        if (accountIdentifier == null)
        {
            accountIdentifier = m_credentials.getAccountIdentifier();
        }
        // Rejects an identifier that is still null at this point, for example when the credentials
        // themselves carry no account identifier.
        Preconditions.checkNotNull(accountIdentifier, "AccountId");
        accountIdentifier.composeAccountIdentifier(xmlSerializer, libNamespace, commNamespace,
            elementName);
    }

    public WebServiceCredentials getCredentials()
    {
        return m_credentials;
    }

    @Override
    protected void onComposeHeader(XmlSerializer xmlSerializer) throws IOException,
        XmlComposerException
    {
        // Without credentials no authentication content goes into the header, so requests that
        // need no login can still be composed.
        if (m_credentials != null)
        {
            m_credentials.composeSoapAuthenticationHeader(xmlSerializer);
        }
    }

    public void setCredentials(WebServiceCredentials credentials)
    {
        m_credentials = credentials;
    }

}
