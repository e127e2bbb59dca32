/*
 * Builds a ConferenceTimer from XML read through an XmlPullParser. It takes two nested lists of
 * dial numbers, a prompt identifier, a date, a description and a timer ID. The constructor
 * registers a value parser for each child element on a per-instance AutoParser, using
 * DialNumberCollectionParser for both lists and DateParser for the date. parse runs the AutoParser
 * once and reads the six values back by namespace and name. ConferenceTimerCollectionParser uses
 * this class for its items.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.DateParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.conferencing.entities.ConferenceTimer;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceTimerParser implements ComplexTypeParser<ConferenceTimer>
{
    AutoParser m_autoParser = new AutoParser();

    public ConferenceTimerParser()
    {
        // Each list gets its own DialNumberCollectionParser instance rather than sharing one. Both
        // lists are read back below as raw List values.
        m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "chairDialNumberList",
            new DialNumberCollectionParser());

        m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "confereeDialNumberList",
            new DialNumberCollectionParser());

        m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "promptIdentifer",
            new StringParser());

        // DateParser converts this element, and the value is read back as java.util.Date. The
        // accepted text format is set by DateParser.
        m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "date",
            new DateParser());

        m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "description",
            new StringParser());

        m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "timerId",
            new StringParser());
    }

    @Override
    public ConferenceTimer parse( XmlPullParser parser )
        throws IOException, XmlPullParserException
    {
        AutoParserResult result = m_autoParser.parse( parser );

        List chairDialNumberList = result.getRequiredValue(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "chairDialNumberList" );

        List confereeDialNumberList = result.getRequiredValue(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "confereeDialNumberList" );

        String promptIdentifer = result.getRequiredValue(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "promptIdentifer" );

        Date date = result.getRequiredValue(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "date" );

        String description = result.getRequiredValue(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "description" );

        String timerId = result.getRequiredValue(
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "timerId" );

        // These arguments run in a different order from the registrations above, with timerId
        // placed before date and description. Keep this call matched to the ConferenceTimer
        // constructor's parameters. The three String arguments could be swapped without a compile
        // error.
        return new ConferenceTimer( chairDialNumberList, confereeDialNumberList,
            promptIdentifer, timerId, date, description );
    }
}
