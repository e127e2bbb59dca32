/*
 * Builds the SOAP body for a roll-call playback request in a conference, naming the conference and
 * the participant. The constructor checks and keeps both ids. onComposeBody wraps conferenceID and
 * participantID in a PlayRollCallRequest element.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class PlayRollCallRequest extends AuthSoapRequestComposer
{
    /**
     * Only element names and the shared namespace are fixed here. The values come from
     * m_conferenceId and m_participantId at compose time.
     */
    final StringComposer m_conferenceIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "conferenceID");
    final StringComposer m_participantIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "participantID");
    
    final String m_conferenceId;
    final String m_participantId;
    
    public PlayRollCallRequest(String conferenceId, String participantId)
    {
        Preconditions.checkHasValue(conferenceId, "conferenceId");
        Preconditions.checkHasValue(participantId, "participantId");
        
        m_conferenceId = conferenceId;
        m_participantId = participantId;
    }
    
    @Override
    protected void onComposeBody(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        // The start and end tags must match in namespace and name, so a rename must touch both
        // this line and the endTag call.
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "PlayRollCallRequest");
        
        m_conferenceIdComposer.compose(serializer, m_conferenceId);
        m_participantIdComposer.compose(serializer, m_participantId);
        
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "PlayRollCallRequest");
    }
}
