/*
 * Builds a ConferenceInfo from XML read through an XmlPullParser, taking twelve string child
 * values from the conferencing types namespace. The constructor registers a StringParser for each
 * child name with a per-instance AutoParser. parse runs that AutoParser over the pull parser once,
 * reads each value back from the AutoParserResult by the same namespace and name, and passes the
 * values in order to the ConferenceInfo constructor. The namespace and name strings used at
 * registration and at lookup must match exactly for a value to be found.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.conferencing.entities.ConferenceInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceInfoParser implements ComplexTypeParser<ConferenceInfo>
{
    /**
     * Every parse call on this instance shares this field, and it holds the registrations made in
     * the constructor. The constructor must therefore finish before parse is used.
     */
    AutoParser m_autoParser = new AutoParser();

    /**
     * Every child here is registered through addRequiredElement and none through
     * addOptionalElement. Each registration gets its own new StringParser instance.
     */
    public ConferenceInfoParser()
    {
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "subscriberName",
            new StringParser() );

        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "accessNumber",
            new StringParser() );

        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "chairPasscode",
            new StringParser() );

        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "confereePasscode",
            new StringParser() );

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
    public ConferenceInfo parse( XmlPullParser parser )
        throws IOException, XmlPullParserException
    {
        // One pass over the pull parser collects all registered children. The lookups below only
        // read from the returned result and never touch the parser again.
        AutoParserResult result = m_autoParser.parse( parser );

        // The getter's result is assigned to String, Boolean, Integer, List and enum locals in
        // these files without casts, so the declared local type decides what is expected. Each
        // value here comes from a StringParser registration, so String matches.
        String subscriberName = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "subscriberName");

        String accessNumber = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "accessNumber");

        String chairPasscode = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "chairPasscode");

        String confereePasscode = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "confereePasscode");

        String endCommandDigits = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "endCommandDigits");

        String lectureCommandDigits = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "lectureCommandDigits");

        String lockCommandDigits = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "lockCommandDigits");

        String muteCommandDigits = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "muteCommandDigits");

        String participantCountCommandDigits = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "participantCountCommandDigits");

        String rollCallCommandDigits = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "rollCallCommandDigits");

        String recordCommandDigits = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "recordCommandDigits");

        String endRecordCommandDigits = result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "endRecordCommandDigits");

        // All twelve arguments are positional Strings, so two swapped fields would still compile.
        // Keep this order in step with the ConferenceInfo constructor's parameters.
        return new ConferenceInfo( subscriberName,
            accessNumber,
            chairPasscode,
            confereePasscode,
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
