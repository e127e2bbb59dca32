/*
 * Builds a DialoutIdentifier from XML read through an XmlPullParser, taking an id, a phone number,
 * a participant type and an error text. The constructor registers id, phoneNumber and
 * participantType through addRequiredElement, and errorInformation through addOptionalElement, on
 * a per-instance AutoParser. ParticipantTypeParser handles the participant type. parse runs the
 * AutoParser once, reads each value back by namespace and name, and passes all four values to
 * DialoutIdentifier. DialoutIdentifierCollectionParser uses this class for its items.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.conferencing.ConferencingSpec;
import com.fenleren.android.webservices.conferencing.entities.DialoutIdentifier;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DialoutIdentifierParser implements ComplexTypeParser<DialoutIdentifier>
{
    AutoParser m_autoParser = new AutoParser();

    public DialoutIdentifierParser()
    {
        m_autoParser.addRequiredElement(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "id",
            new StringParser() );
        m_autoParser.addRequiredElement(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "phoneNumber",
            new StringParser() );
        m_autoParser.addRequiredElement(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "participantType",
            new ParticipantTypeParser() );
        // errorInformation is the only child in these files registered through addOptionalElement.
        // It is read with the matching getOptionalValue below, while the other three children use
        // the required pair.
        m_autoParser.addOptionalElement(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "errorInformation",
            new StringParser() );

    }

    @Override
    public DialoutIdentifier parse( XmlPullParser parser )
        throws IOException, XmlPullParserException
    {
        AutoParserResult result = m_autoParser.parse( parser );

        String id = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "id" );

        String phoneNumber = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "phoneNumber" );

        ConferencingSpec.ParticipantType participantType = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "participantType" );

        // This optional lookup is paired with the optional registration above. AutoParserResult
        // decides what it yields when the element is absent, and that value is passed on unchanged
        // to DialoutIdentifier.
        String errorInformation = result.getOptionalValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "errorInformation" );

        return new DialoutIdentifier( id, phoneNumber, participantType, errorInformation );
    }
}
