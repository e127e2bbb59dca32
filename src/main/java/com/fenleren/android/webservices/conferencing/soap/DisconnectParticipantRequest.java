/*
 * Builds the body of an authenticated SOAP request to disconnect one participant from a
 * conference. The constructor requires both identifiers to have a value. onComposeBody writes
 * them, conference first and then participant, as conferenceID and participantID elements inside
 * one DisconnectParticipantRequest element in the conferencing types namespace.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class DisconnectParticipantRequest
       extends AuthSoapRequestComposer
{
    final StringComposer m_conferenceIdComposer =
        new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                           "conferenceID");
    final StringComposer m_participantIdComposer =
        new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                           "participantID");

    final String          m_conferenceId;
    final String          m_participantId;

    /**
     * Both arguments go through Preconditions.checkHasValue before they are stored, so a composed
     * request always carries both identifiers.
     */
    public DisconnectParticipantRequest(String conferenceId,
                                        String participantId)
    {
        Preconditions.checkHasValue(conferenceId, "conferenceId");
        Preconditions.checkHasValue(participantId, "participantId");

        m_conferenceId = conferenceId;
        m_participantId = participantId;
    }

    /**
     * The conference identifier is written before the participant identifier. Swapping these calls
     * changes the child order inside the wrapper element.
     */
    @Override
    protected void onComposeBody(XmlSerializer serializer)
                    throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                            "DisconnectParticipantRequest");
        m_conferenceIdComposer.compose(serializer, m_conferenceId);
        m_participantIdComposer.compose(serializer, m_participantId);
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                          "DisconnectParticipantRequest");
    }
}
