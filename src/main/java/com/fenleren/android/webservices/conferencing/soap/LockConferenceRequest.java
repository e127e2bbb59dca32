/*
 * Builds the SOAP body that sets or clears the lock on a conference on behalf of a participant.
 * The constructor checks and stores the two ids and the flag. onComposeBody wraps the
 * conferenceID, participantID and lock elements in a LockConferenceRequest element.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.BoolComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class LockConferenceRequest extends AuthSoapRequestComposer
{
    final StringComposer m_conferenceIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "conferenceID");
    final StringComposer m_participantIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "participantID");
    final BoolComposer m_lockComposer = new BoolComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "lock");
    
    final String m_conferenceId;
    final String m_participantId;
    final boolean m_lock;
    
    public LockConferenceRequest(String conferenceId, String participantId, boolean lock)
    {
        // Only the ids are checked. The lock flag is a primitive boolean, so it always has a value
        // to send.
        Preconditions.checkHasValue(conferenceId, "conferenceId");
        Preconditions.checkHasValue(participantId, "participantId");
        
        m_conferenceId = conferenceId;
        m_participantId = participantId;
        m_lock = lock;
    }
    
    @Override
    protected void onComposeBody(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "LockConferenceRequest");
        
        // Children are written in this order inside the wrapper, so reordering these calls
        // reorders the XML elements the service receives.
        m_conferenceIdComposer.compose(serializer, m_conferenceId);
        m_participantIdComposer.compose(serializer, m_participantId);
        m_lockComposer.compose(serializer, m_lock);
        
        // The end tag must repeat the start tag's namespace and name. An XmlSerializer rejects a
        // mismatched endTag, so a rename has to change both lines.
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "LockConferenceRequest");
    }
}
