/*
 * Parses the SOAP response to a dial-out invitation into a DialoutInformation. onParseBody
 * advances the pull parser to the DialoutInviteToConferenceResponse element. It then lets a
 * private Parser read the required dialoutInformation child, and stores the result for getResult.
 * The header and other sections are ignored.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.conferencing.entities.DialoutInformation;
import com.fenleren.android.webservices.conferencing.xml.DialoutInformationParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DialoutInviteToConferenceResponse
       extends SoapResponsePullParser<DialoutInformation>
{
    /**
     * Stays null until onParseBody has completed successfully.
     */
    DialoutInformation m_dialoutInfo;

    /**
     * Returns null if called before a body has been parsed.
     */
    @Override
    public DialoutInformation getResult()
    {
        return m_dialoutInfo;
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
        // Moves the parser forward to the start tag of the response wrapper. The nested parser
        // then begins reading at that element rather than at an earlier envelope or body tag.
        skipTo(parser,
               XmlPullParser.START_TAG,
               "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
               "DialoutInviteToConferenceResponse");
        // A fresh Parser and AutoParser are built for each body, so no parse state carries over
        // between responses.
        m_dialoutInfo = new Parser().parse(parser);
    }

    @Override
    protected void onParseOther(XmlPullParser parser)
                    throws XmlPullParserException, IOException,
                           WebServiceException
    {

    }

    /**
     * Wraps an AutoParser that is set up to expect one required dialoutInformation child and to
     * delegate it to DialoutInformationParser.
     */
    private class Parser
            implements ComplexTypeParser<DialoutInformation>
    {
        AutoParser   m_autoParser = new AutoParser();

        public Parser()
        {
            m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                            "dialoutInformation",
                                            new DialoutInformationParser());
        }

        @Override
        public DialoutInformation parse(XmlPullParser parser)
                        throws IOException, XmlPullParserException
        {
            // AutoParser returns the stored value untyped, so it is cast to the type that
            // DialoutInformationParser produced for that element.
            return (DialoutInformation)
                m_autoParser.parse(parser)
                        .getRequiredValue("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                          "dialoutInformation");
        }
    }
}
