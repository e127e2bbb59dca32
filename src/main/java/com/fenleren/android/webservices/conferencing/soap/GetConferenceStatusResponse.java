/*
 * Parses the SOAP response to a status request into a ConferenceStatus. onParseBody advances the
 * pull parser to the GetConferenceStatusResponse element. A private Parser then reads the required
 * conferenceStatus child with ConferenceStatusParser and stores the result for getResult. The
 * header and other sections are ignored.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.conferencing.entities.ConferenceStatus;
import com.fenleren.android.webservices.conferencing.xml.ConferenceStatusParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetConferenceStatusResponse
       extends SoapResponsePullParser<ConferenceStatus>
{
    /**
     * Stays null until onParseBody has completed successfully.
     */
    ConferenceStatus m_conferenceStatus;

    /**
     * Returns null if called before a body has been parsed.
     */
    @Override
    public ConferenceStatus getResult()
    {
        return m_conferenceStatus;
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
        // begins reading at that element instead of an earlier envelope tag.
        skipTo(parser,
               XmlPullParser.START_TAG,
               "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
               "GetConferenceStatusResponse");
        // A fresh Parser is created for each body, so AutoParser results from an earlier response
        // are never reused.
        m_conferenceStatus = new Parser().parse(parser);
    }

    @Override
    protected void onParseOther(XmlPullParser parser)
                    throws XmlPullParserException, IOException,
                           WebServiceException
    {

    }

    /**
     * Registers conferenceStatus as the one required child, handled by ConferenceStatusParser.
     */
    private class Parser
            implements ComplexTypeParser<ConferenceStatus>
    {
        AutoParser   m_autoParser = new AutoParser();

        public Parser()
        {
            m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                            "conferenceStatus",
                                            new ConferenceStatusParser());
        }
        
        @Override
        public ConferenceStatus parse(XmlPullParser parser)
                        throws IOException, XmlPullParserException
        {
            // The value AutoParser holds for conferenceStatus is untyped, so it is cast to the
            // type that ConferenceStatusParser produced.
            return (ConferenceStatus)
                m_autoParser.parse(parser)
                        .getRequiredValue("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                          "conferenceStatus");
        }
    }
}
