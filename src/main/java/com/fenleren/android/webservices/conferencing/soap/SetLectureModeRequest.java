/*
 * Builds the SOAP body that switches lecture mode on or off for a conference on behalf of a
 * participant. The constructor checks the two ids and stores them with the flag. onComposeBody
 * writes conferenceID, participantID and lectureMode, in that order, inside a
 * SetLectureModeRequest element.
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
 * Implements WebService request SetLectureModeRequest
 */
public class SetLectureModeRequest extends AuthSoapRequestComposer
{
    final StringComposer m_conferenceIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "conferenceID");
    final StringComposer m_participantIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "participantID");
    /**
     * The element is named lectureMode, while the field and parameter are called lecture. Only
     * this string decides which element name the service receives.
     */
    final BoolComposer m_lectureComposer = new BoolComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "lectureMode");
    
    final String m_conferenceId;
    final String m_participantId;
    final boolean m_lecture;
    
    public SetLectureModeRequest(String conferenceId, String participantId, boolean lecture)
    {
        // Only the ids are validated, because lecture is a primitive boolean and always has a
        // value.
        Preconditions.checkHasValue(conferenceId, "conferenceId");
        Preconditions.checkHasValue(participantId, "participantId");
        
        m_conferenceId = conferenceId;
        m_participantId = participantId;
        m_lecture = lecture;
    }
    
    @Override
    protected void onComposeBody(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "SetLectureModeRequest");
        
        m_conferenceIdComposer.compose(serializer, m_conferenceId);
        m_participantIdComposer.compose(serializer, m_participantId);
        // The flag is written last, after both ids. All three children must stay inside the
        // SetLectureModeRequest element.
        m_lectureComposer.compose(serializer, m_lecture);
        
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "SetLectureModeRequest");
    }
}
