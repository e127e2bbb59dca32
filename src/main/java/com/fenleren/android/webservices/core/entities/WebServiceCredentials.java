/*
 * Holds the account identifier, PIN and XML namespace used to authenticate a web-service call, and
 * writes them out as a SoapAuthenticationHeader element through an XmlSerializer. The static
 * factories fix the namespace for each service. composeSoapAuthenticationHeader then emits
 * organization, username and password children, all in that namespace.
 */
package com.fenleren.android.webservices.core.entities;

import com.fenleren.android.common.utils.Preconditions;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class WebServiceCredentials {
	
	private String m_namespace;
	private AccountIdentifier m_accountId;
	private String m_pin;
	
	public WebServiceCredentials(String namespace, String organizationId, String pdn, String pin)
	{
		// Wraps organizationId and pdn in a new AccountIdentifier before the main constructor runs
		// its checks.
		this(namespace, new AccountIdentifier(organizationId, pdn), pin);
	}
	public WebServiceCredentials(String namespace, AccountIdentifier accountId, String pin)
	{
		// namespace and pin must have a value and accountId must be non-null. No method reassigns
		// these fields, so an instance keeps these values for its whole life.
		Preconditions.checkHasValue(namespace, "namespace");
		Preconditions.checkHasValue(pin, "pin");
		Preconditions.checkNotNull(accountId, "accountId");
		
		m_namespace = namespace;
		m_accountId = accountId;
		m_pin = pin;
	}
	
	
	/**
	 * The factories differ only in the namespace string they pass, which becomes the namespace of
	 * every tag the header writes.
	 */
	public static WebServiceCredentials createConferencingCredentials(String organizationId, String pdn, String pin)
	{
	    return new WebServiceCredentials("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/", organizationId, pdn, pin);
	}
	
	public static WebServiceCredentials createMessagingCredentials(String organizationId, String pdn, String pin)
	{
	    return new WebServiceCredentials("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", organizationId, pdn, pin);
	}
	
	public static WebServiceCredentials createProvisioningCredentials(String organizationId, String pdn, String pin)
	{
	    return new WebServiceCredentials("http://www.fenleren.com/webservices/vxsa/provisioning/v1_0_types/", organizationId, pdn, pin);
	}
	
    /**
     * Writes one complete element with balanced start and end tags, so the serializer must be at a
     * point where a child element may be written.
     */
    public void composeSoapAuthenticationHeader( XmlSerializer serializer) 
    	throws IOException
    {
        serializer.startTag(m_namespace, "SoapAuthenticationHeader");
        {
            // The organization child is written only when the identifier reports one; otherwise
            // the header holds just username and password.
            if(m_accountId.hasOrganizationId() == true)
            {
                serializer.startTag(m_namespace, "organization");
                serializer.text(m_accountId.getOrganizationId());
                serializer.endTag(m_namespace, "organization");
            }
            
            serializer.startTag(m_namespace, "username");
            // The username element carries the pdn from the account identifier.
            serializer.text(m_accountId.getPdn());
            serializer.endTag(m_namespace, "username");
            
            serializer.startTag(m_namespace, "password");
            // The PIN is written as the element's text exactly as stored.
            serializer.text(m_pin);
            serializer.endTag(m_namespace, "password");
        }
        serializer.endTag(m_namespace, "SoapAuthenticationHeader");
    }
	
	public final AccountIdentifier getAccountIdentifier()
	{
		return m_accountId;
	}
	
	public final String getNamespace() {
		return m_namespace;
	}
	
	public final String getOrganizationId() {
		return m_accountId.getOrganizationId();
	}
	
	public final String getPdn() {
		return m_accountId.getPdn();
	}
	
	public final String getPin() {
		return m_pin;
	}
}
