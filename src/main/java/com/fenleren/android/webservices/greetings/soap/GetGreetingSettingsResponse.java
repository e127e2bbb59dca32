/*
 * Parses the SOAP reply to a get-account-greeting-settings call into a list of greeting settings.
 * onParseBody skips ahead to the GetAccountGreetingSettingsResponse start tag and hands the stream
 * to the nested Parser. That Parser reads the optional greetingsSettingsCollection child through
 * GreetingSettingCollectionParser. getResult returns the list that onParseBody stored, so it is
 * null until the body has been parsed. The header and other hooks read nothing.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;
import com.fenleren.android.webservices.greetings.entities.GreetingSetting;
import com.fenleren.android.webservices.greetings.xml.GreetingSettingCollectionParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetGreetingSettingsResponse extends SoapResponsePullParser<List<GreetingSetting>>
{
    /**
     * Holds the parsed settings; only onParseBody writes it.
     */
    List<GreetingSetting> m_settings;
    
    @Override
    public List<GreetingSetting> getResult()
    {
        return m_settings;
    }

    @Override
    protected void onParseHeader(XmlPullParser parser)
            throws XmlPullParserException, IOException, WebServiceException
            {
    }

    @Override
    protected void onParseBody(XmlPullParser parser)
            throws XmlPullParserException, IOException, WebServiceException
    {
        // Moves the stream to the response element in the greetings types namespace so the nested
        // Parser starts reading from that element.
        skipTo(parser, XmlPullParser.START_TAG, 
                "http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/",
                "GetAccountGreetingSettingsResponse");
        m_settings = new Parser().parse(parser);
        // Replaces a null result, as from a missing optional collection element, with an empty
        // list, so after a body parse getResult never returns null.
        if (m_settings == null)
        {
            m_settings = new LinkedList<GreetingSetting>();
        }
    }

    @Override
    protected void onParseOther(XmlPullParser parser)
            throws XmlPullParserException, IOException, WebServiceException
            {
    }
    
    /**
     * Reads the response element's children; greetingsSettingsCollection is registered with
     * addOptionalElement, so a reply without it can still parse.
     */
    private class Parser 
        implements ComplexTypeParser<List<GreetingSetting>>
    {
        AutoParser m_autoParser = new AutoParser();
        
        public Parser()
        {
            m_autoParser.addOptionalElement("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "greetingsSettingsCollection", new GreetingSettingCollectionParser());
        }
            
        @Override
        public List<GreetingSetting> parse(XmlPullParser parser)
                throws IOException, XmlPullParserException
                {
            // The cast below is unchecked and relies on GreetingSettingCollectionParser producing
            // a List of GreetingSetting for that element.
            AutoParserResult node = m_autoParser.parse(parser);
            List<GreetingSetting> collection = 
                    (List<GreetingSetting>)node.getOptionalValue("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "greetingsSettingsCollection");
            return collection;
        }
    }
}
