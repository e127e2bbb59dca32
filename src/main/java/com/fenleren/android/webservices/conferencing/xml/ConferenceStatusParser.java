/*
 * Builds a ConferenceStatus from XML read through an XmlPullParser. It takes a conference ID, a
 * nested participant collection, two flags and a duration in seconds. The constructor registers
 * one value parser per child element on a per-instance AutoParser, including a
 * ParticipantCollectionParser for the nested list. parse runs the AutoParser once, reads each
 * value by namespace and name, and passes the values to ConferenceStatus.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.BoolParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.IntParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.conferencing.entities.ConferenceStatus;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceStatusParser implements ComplexTypeParser<ConferenceStatus> {

    AutoParser m_autoParser = new AutoParser();

    public ConferenceStatusParser() {
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "conferenceID",
                new StringParser() );
        // The nested collection is handed to ParticipantCollectionParser within the same
        // AutoParser pass. Its result is read below as a raw List.
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "participantCollection",
                new ParticipantCollectionParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "lectureMode",
                new BoolParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "conferenceLocked",
                new BoolParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "durationSeconds",
                new IntParser() );
    }

    @Override
    public ConferenceStatus parse( XmlPullParser parser ) throws IOException, XmlPullParserException {
        AutoParserResult result = m_autoParser.parse( parser );

        String conferenceID = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "conferenceID" );
        List participantCollection = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "participantCollection" );
        // The explicit casts are followed by unboxing into primitives. If a lookup returned null,
        // the unboxing would throw a NullPointerException. The result must therefore hold a value
        // for each of these three elements.
        boolean lectureMode = (Boolean) result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "lectureMode" );
        boolean conferenceLocked = (Boolean) result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "conferenceLocked" );
        int durationSeconds = (Integer) result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "durationSeconds" );

        return new ConferenceStatus( conferenceID,
                participantCollection,
                lectureMode,
                conferenceLocked,
                durationSeconds );
    }
}
