/*
 * Builds a Conference from XML read through an XmlPullParser, taking fourteen child values from
 * the conferencing types namespace. The constructor maps each child name to a value parser on a
 * per-instance AutoParser. Strings are used for the ID, the access number and the command digits.
 * ConferenceAnnouncementModeParser handles the announcement mode, BoolParser the two flags and
 * IntParser the participant limit. parse runs the AutoParser once, looks each value up by
 * namespace and name, and passes the values in order to the Conference constructor.
 * ConferenceCollectionParser uses this class as its item parser.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.BoolParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.IntParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.conferencing.ConferencingSpec;
import com.fenleren.android.webservices.conferencing.entities.Conference;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceParser implements ComplexTypeParser<Conference>
{
    /**
     * This field holds the fourteen registrations made in the constructor and is reused by every
     * parse call on this instance.
     */
    AutoParser m_autoParser = new AutoParser();

    /**
     * The value parser chosen for each element decides the Java type stored for it. Each lookup in
     * parse must declare that same type.
     */
    public ConferenceParser()
    {
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "conferenceID",
            new StringParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "accessNumber",
            new StringParser() );
        // ConferenceAnnouncementModeParser produces the
        // ConferencingSpec.ConferenceAnnouncementMode enum, so the matching lookup below declares
        // that type.
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "announcementMode",
            new ConferenceAnnouncementModeParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "autoGainControl",
            new BoolParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "endOnHangup",
            new BoolParser() );
        // IntParser is registered here, so the lookup below declares Integer. Declaring an
        // unrelated type such as Long there would still compile against the getter, but would fail
        // at run time with a ClassCastException.
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "maxParticipants",
            new IntParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "endCommandDigits",
            new StringParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "lectureCommandDigits",
            new StringParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "lockCommandDigits",
            new StringParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "muteCommandDigits",
            new StringParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "participantCountCommandDigits",
            new StringParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "rollCallCommandDigits",
            new StringParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "recordCommandDigits",
            new StringParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "endRecordCommandDigits",
            new StringParser() );
    }

    @Override
    public Conference parse( XmlPullParser parser ) throws IOException, XmlPullParserException
    {
        // All fourteen children are gathered in this one call before any lookup. The pull parser
        // is not read again afterwards.
        AutoParserResult result = m_autoParser.parse( parser );
        String conferenceID = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "conferenceID" );
        String accessNumber = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "accessNumber" );
        ConferencingSpec.ConferenceAnnouncementMode announcementMode =
            result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "announcementMode" );
        // These values are held as Boolean and Integer wrappers, with no unboxing done in this
        // method.
        Boolean autoGainControl = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "autoGainControl" );
        Boolean endOnHangup = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "endOnHangup" );
        Integer maxParticipants = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "maxParticipants" );
        String endCommandDigits = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "endCommandDigits" );
        String lectureCommandDigits = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "lectureCommandDigits" );
        String lockCommandDigits = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "lockCommandDigits" );
        String muteCommandDigits = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "muteCommandDigits" );
        String participantCountCommandDigits = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "participantCountCommandDigits" );
        String rollCallCommandDigits = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "rollCallCommandDigits" );
        String recordCommandDigits = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "recordCommandDigits" );
        String endRecordCommandDigits = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "endRecordCommandDigits" );

        // Argument order must follow the Conference constructor. Ten of these arguments are
        // Strings, so swapping any two of them would not cause a compile error.
        return new Conference( conferenceID,
            accessNumber,
            announcementMode,
            autoGainControl,
            endOnHangup,
            maxParticipants,
            endCommandDigits,
            lectureCommandDigits,
            lockCommandDigits,
            muteCommandDigits,
            participantCountCommandDigits,
            rollCallCommandDigits,
            recordCommandDigits,
            endRecordCommandDigits );
    }
}
