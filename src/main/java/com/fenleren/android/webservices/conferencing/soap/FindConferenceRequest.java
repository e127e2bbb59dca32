/*
 * Builds the body of an authenticated SOAP request that searches for conferences, optionally
 * narrowed by account and conference identifier. onComposeBody writes an account identifier and
 * then a conferenceID element inside one FindConferenceRequest element. Neither input is
 * validated, so both may be null.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class FindConferenceRequest
       extends AuthSoapRequestComposer
{
    /**
     * Unlike the conferenceID composers in the other requests here, this one is built with an
     * extra true argument.
     */
    final StringComposer m_confIdComposer =
        new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                           "conferenceID",
                           true);

    final String          m_conferenceId;
    final AccountIdentifier m_accountId;

    /**
     * Both the account identifier and the conference identifier are null here.
     */
    public FindConferenceRequest()
    {
        this(null, null);
    }

    /**
     * Unlike the other conferencing requests, this constructor applies no Preconditions checks, so
     * either argument may be null.
     */
    public FindConferenceRequest(AccountIdentifier accountId,
                                 String conferenceId)
    {
        m_conferenceId = conferenceId;
        m_accountId = accountId;
    }

    /**
     * The account identifier is written before conferenceID inside the wrapper element.
     */
    @Override
    protected void onComposeBody(XmlSerializer serializer)
                    throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                            "FindConferenceRequest");
        composeAccountIdentifier(serializer,
                                 m_accountId,
                                 "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/");
        m_confIdComposer.compose(serializer, m_conferenceId);
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                          "FindConferenceRequest");
    }
}
