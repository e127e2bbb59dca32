/*
 * Reads the SOAP response to GetDialoutCallStatus into a list of DialoutStatus entries. The header
 * and other-section hooks do nothing. onParseBody skips ahead to the GetDialoutCallStatusResponse
 * start tag and hands the parser to the inner Parser. That Parser requires a
 * dialoutStatusCollection child and returns what its collection parser produced, which is stored
 * in m_dialStatusList for getResult.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.conferencing.entities.DialoutStatus;
import com.fenleren.android.webservices.conferencing.xml.DialoutStatusCollectionParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides response information for WebService GetDialoutCallStatus
 */
public class GetDialoutCallStatusResponse extends SoapResponsePullParser<List<DialoutStatus>>
{
    /**
     * Stays null until onParseBody has run, so getResult returns null if no body has been parsed.
     */
    List<DialoutStatus> m_dialStatusList;
    
    @Override
    public List<DialoutStatus> getResult()
    {
        return m_dialStatusList;
    }

    @Override
    protected void onParseHeader(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException
    {
    }

    @Override
    protected void onParseBody(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException
    {
        skipTo(parser, XmlPullParser.START_TAG, "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "GetDialoutCallStatusResponse");
        // A new Parser is built for each body, so its AutoParser has exactly one element
        // registered each time it parses.
        m_dialStatusList = new Parser().parse(parser);
    }

    @Override
    protected void onParseOther(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException
    {
    }
    
    private class Parser implements ComplexTypeParser<List<DialoutStatus>>
    {
        AutoParser m_autoParser = new AutoParser();
        
        public Parser()
        {
            m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "dialoutStatusCollection", new DialoutStatusCollectionParser());
        }
        
        /**
         * The cast checks only that the value is a List, because generics are erased. If the
         * collection parser ever produced elements of another type, the failure would appear
         * later, when a caller reads an entry as DialoutStatus.
         */
        @Override
        public List<DialoutStatus> parse(XmlPullParser parser) throws IOException, XmlPullParserException
        {
            //noinspection unchecked
            return (List<DialoutStatus>)m_autoParser.parse(parser).getRequiredValue("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "dialoutStatusCollection");
        }
    }
}
