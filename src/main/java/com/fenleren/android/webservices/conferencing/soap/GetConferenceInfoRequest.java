/*
 * Builds the body of an authenticated SOAP request for conference information. It writes only an
 * account identifier, which may be null, inside one GetConferenceInfoRequest element in the
 * conferencing types namespace.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for conference info.
 * 
 */
public class GetConferenceInfoRequest
       extends AuthSoapRequestComposer
{
    /**
     * This is null when the no-argument constructor is used. It is still passed to
     * composeAccountIdentifier.
     */
    final AccountIdentifier m_accountId;

    /**
     * Same as passing a null account identifier.
     */
    public GetConferenceInfoRequest()
    {
        this(null);
    }

    public GetConferenceInfoRequest(AccountIdentifier accountId)
    {
        m_accountId = accountId;
    }

    /**
     * The only child written is the account identifier. No conference identifier is part of this
     * request.
     */
    @Override
    protected void onComposeBody(XmlSerializer serializer)
                    throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                            "GetConferenceInfoRequest");
        composeAccountIdentifier(serializer,
                                 m_accountId,
                                 "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/");
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                          "GetConferenceInfoRequest");
    }
}
