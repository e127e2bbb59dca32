/*
 * Parses the SOAP response to a conference search into a list of Conference objects. onParseBody
 * advances the pull parser to the FindConferenceResponse element. A private Parser then reads the
 * required conferenceCollection child through ConferenceCollectionParser, and the list is stored
 * for getResult. The header and other sections are ignored.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.conferencing.entities.Conference;
import com.fenleren.android.webservices.conferencing.xml.ConferenceCollectionParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FindConferenceResponse
       extends SoapResponsePullParser<List<Conference>>
{
    /**
     * Stays null until onParseBody has completed successfully.
     */
    List<Conference> m_conferences;

    /**
     * Returns whatever list object the collection parser produced, or null before parsing.
     */
    @Override
    public List<Conference> getResult()
    {
        return m_conferences;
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
        // Moves the parser forward to the start tag of the response wrapper. The nested AutoParser
        // then starts at that element.
        skipTo(parser,
               XmlPullParser.START_TAG,
               "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
               "FindConferenceResponse");
        // Each body gets a new Parser, so the AutoParser's collected values never leak between
        // responses.
        m_conferences = new Parser().parse(parser);
    }

    @Override
    protected void onParseOther(XmlPullParser parser)
                    throws XmlPullParserException, IOException,
                           WebServiceException
    {

    }

    /**
     * Registers conferenceCollection as a required child, handled by ConferenceCollectionParser.
     */
    private class Parser
            implements ComplexTypeParser<List<Conference>>
    {
        AutoParser   m_autoParser = new AutoParser();

        public Parser()
        {
            m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                            "conferenceCollection",
                                            new ConferenceCollectionParser());
        }

        /**
         * The suppression is needed because the AutoParser value is untyped and the cast to a
         * generic List cannot be checked at runtime.
         */
        @Override
        @SuppressWarnings("unchecked")
        public List<Conference> parse(XmlPullParser parser)
                        throws IOException, XmlPullParserException
        {
            return (List<Conference>)
                m_autoParser.parse(parser)
                        .getRequiredValue("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                          "conferenceCollection");
        }
    }
}
