/*
 * Builds the SOAP body that turns a participant's input mute on or off within a conference. The
 * constructor checks both ids and keeps them with the flag. onComposeBody then writes
 * conferenceID, participantID and mute, in that order, inside a MuteParticipantInputRequest
 * element.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.BoolComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Implements WebService request MuteParticipantInputRequest
 */
public class MuteParticipantInputRequest extends AuthSoapRequestComposer
{
    /**
     * The composers fix only element names and the shared namespace. Values come from the final
     * fields below at compose time, so a request always sends what it was constructed with.
     */
    final StringComposer m_conferenceIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "conferenceID");
    final StringComposer m_participantIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "participantID");
    final BoolComposer m_muteComposer = new BoolComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "mute");
    
    final String m_conferenceId;
    final String m_participantId;
    final boolean m_mute;
    
    public MuteParticipantInputRequest(String conferenceId, String participantId, boolean mute)
    {
        // Only the ids are validated, because mute is a primitive and cannot be missing.
        Preconditions.checkHasValue(conferenceId, "conferenceId");
        Preconditions.checkHasValue(participantId, "participantId");
        
        m_conferenceId = conferenceId;
        m_participantId = participantId;
        m_mute = mute;
    }
    
    @Override
    protected void onComposeBody(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "MuteParticipantInputRequest");
        
        // Each compose call writes one child element into the open MuteParticipantInputRequest
        // element, so these calls must stay between startTag and endTag.
        m_conferenceIdComposer.compose(serializer, m_conferenceId);
        m_participantIdComposer.compose(serializer, m_participantId);
        m_muteComposer.compose(serializer, m_mute);
        
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "MuteParticipantInputRequest");
    }
}
