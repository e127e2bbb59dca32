/*
 * Parses the SOAP response to a conference-information request into a ConferenceInfo. onParseBody
 * advances the pull parser to the GetConferenceInfoResponse element. A private Parser then reads
 * the required conferenceInfo child with ConferenceInfoParser and stores the result for getResult.
 * The header and other sections are ignored.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.conferencing.entities.ConferenceInfo;
import com.fenleren.android.webservices.conferencing.xml.ConferenceInfoParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetConferenceInfoResponse
       extends SoapResponsePullParser<ConferenceInfo>
{
    /**
     * Stays null until onParseBody has completed successfully.
     */
    ConferenceInfo m_conferenceInfo;

    /**
     * Returns null if no body has been parsed yet.
     */
    @Override
    public ConferenceInfo getResult()
    {
        return m_conferenceInfo;
    }

    @Override
    protected void onParseHeader(XmlPullParser parser)
                    throws XmlPullParserException, IOException,
                           WebServiceException
    {
    }

    @Override
    protected void onParseBody(XmlPullParser parser)
                    throws XmlPullParserException, IOException,
                           WebServiceException
    {
        // Moves the parser forward to the response wrapper's start tag. The nested AutoParser then
        // reads from that element.
        skipTo(parser,
               XmlPullParser.START_TAG,
               "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
               "GetConferenceInfoResponse");
        // A new Parser is built per body, so no AutoParser state is shared between parses.
        m_conferenceInfo = new Parser().parse(parser);
    }

    @Override
    protected void onParseOther(XmlPullParser parser)
                    throws XmlPullParserException, IOException,
                           WebServiceException
    {

    }

    /**
     * Registers one required child, conferenceInfo, and delegates it to ConferenceInfoParser.
     */
    private class Parser
            implements ComplexTypeParser<ConferenceInfo>
    {
        AutoParser   m_autoParser = new AutoParser();

        public Parser()
        {
            m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                            "conferenceInfo",
                                            new ConferenceInfoParser());
        }
        
        @Override
        public ConferenceInfo parse(XmlPullParser parser)
                        throws IOException, XmlPullParserException
        {
            // The untyped value stored for conferenceInfo is cast to the type that
            // ConferenceInfoParser produced.
            return (ConferenceInfo)
                m_autoParser.parse(parser)
                        .getRequiredValue("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                          "conferenceInfo");
        }
    }
}
