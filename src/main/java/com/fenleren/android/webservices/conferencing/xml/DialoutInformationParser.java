/*
 * Builds a DialoutInformation from XML read through an XmlPullParser, taking a conference ID and a
 * nested collection of dialout identifiers. The constructor registers a StringParser and a
 * DialoutIdentifierCollectionParser on a per-instance AutoParser. parse runs the AutoParser once,
 * reads both values back by namespace and name, and passes them to DialoutInformation.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.conferencing.entities.DialoutInformation;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DialoutInformationParser implements ComplexTypeParser<DialoutInformation> {
    AutoParser m_autoParser = new AutoParser();

    public DialoutInformationParser() {
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "conferenceID",
                new StringParser() );
        m_autoParser.addRequiredElement( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "dialoutIdentifierCollection",
                new DialoutIdentifierCollectionParser() );
    }

    @Override
    public DialoutInformation parse( XmlPullParser parser ) throws IOException, XmlPullParserException {
        AutoParserResult result = m_autoParser.parse( parser );

        // The local is named conferenceId, but the element name is conferenceID. Lookups must use
        // the element name exactly as registered.
        String conferenceId = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "conferenceID" );
        List dialoutIdentifiers = result.getRequiredValue( "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
                "dialoutIdentifierCollection" );

        // The identifier list is passed as a raw List, so its element type is not checked here.
        return new DialoutInformation( conferenceId, dialoutIdentifiers );
    }
}
