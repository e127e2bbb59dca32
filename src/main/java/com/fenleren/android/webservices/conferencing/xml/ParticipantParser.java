/*
 * Turns one participant element into a Participant. The constructor registers four required
 * children in the conferencing types namespace on a per-instance AutoParser: participantID and
 * phoneNumber as strings, participantType through ParticipantTypeParser and audioInputMuted
 * through BoolParser. parse runs the AutoParser over the current element, reads each value back by
 * the same namespace and name, and passes them to the Participant constructor in a fixed order.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.BoolParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.conferencing.ConferencingSpec;
import com.fenleren.android.webservices.conferencing.entities.Participant;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParticipantParser implements ComplexTypeParser<Participant>{

    /**
     * parse looks up exactly the names registered in the constructor, so any name added or renamed
     * there must be changed in parse as well.
     */
    AutoParser m_autoParser = new AutoParser();

    public ParticipantParser(){

        m_autoParser.addRequiredElement("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "participantID", new StringParser());
        m_autoParser.addRequiredElement("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "phoneNumber", new StringParser());
        m_autoParser.addRequiredElement("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "participantType", new ParticipantTypeParser());
        m_autoParser.addRequiredElement("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "audioInputMuted", new BoolParser());
    }

    @Override
    public Participant parse(XmlPullParser parser) throws IOException, XmlPullParserException {

        AutoParserResult parseResult = m_autoParser.parse(parser);

        String participantId = (String)parseResult.getRequiredValue("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "participantID");

        String phoneNumber = (String)parseResult.getRequiredValue("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "phoneNumber");

        ConferencingSpec.ParticipantType participantType = (ConferencingSpec.ParticipantType)parseResult.getRequiredValue("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "participantType");

        // Unboxing into a primitive boolean throws a NullPointerException if the stored value is
        // null, and the cast requires BoolParser to yield a Boolean.
        boolean audioInputMuted = (Boolean)parseResult.getRequiredValue("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "audioInputMuted");

        return new Participant(participantId, phoneNumber, participantType, audioInputMuted);
    }
}
