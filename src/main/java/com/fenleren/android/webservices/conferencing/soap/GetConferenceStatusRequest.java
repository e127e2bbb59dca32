/*
 * Builds the body of an authenticated SOAP request for the status of one conference. The
 * constructor requires a conference identifier with a value. onComposeBody writes it as the single
 * conferenceID child of a GetConferenceStatusRequest element in the conferencing types namespace.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetConferenceStatusRequest
       extends AuthSoapRequestComposer
{
    final StringComposer m_conferenceIdComposer =
            new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                               "conferenceID");
    /**
     * Always passes the constructor's check, so the composed request always includes a
     * conferenceID.
     */
    final String         m_conferenceId;

    /**
     * Preconditions.checkHasValue runs before the field is set, so an instance is never built
     * without an identifier.
     */
    public GetConferenceStatusRequest(String conferenceId)
    {
		Preconditions.checkHasValue(conferenceId, "conferenceId");
		
        m_conferenceId = conferenceId;
    }

    /**
     * Writes exactly one child, conferenceID, between the wrapper's start and end tags.
     */
    @Override
    protected void onComposeBody(XmlSerializer serializer)
                    throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                            "GetConferenceStatusRequest");
        m_conferenceIdComposer.compose(serializer, m_conferenceId);
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                          "GetConferenceStatusRequest");
    }
}
