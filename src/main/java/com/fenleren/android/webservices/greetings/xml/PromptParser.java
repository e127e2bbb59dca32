/*
 * Turns one prompt element into a Prompt entity. The constructor registers four required children
 * with an AutoParser: promptID, filename and language as strings, and promptType through
 * PromptTypeParser. parse lets the AutoParser consume the element, then fetches each value by
 * namespace and name. It passes them to the Prompt constructor in the order id, type, filename,
 * language.
 */
package com.fenleren.android.webservices.greetings.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.greetings.GreetingsSpec;
import com.fenleren.android.webservices.greetings.entities.Prompt;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PromptParser
        implements ComplexTypeParser<Prompt>
{
    AutoParser m_autoParser = new AutoParser();
    
    public PromptParser() 
    {
        m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "promptID", new StringParser());
        // promptType goes through PromptTypeParser, so its value comes back as a
        // GreetingsSpec.PromptType and the cast in parse holds.
        m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "promptType", new PromptTypeParser());
        m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "filename", new StringParser());
        m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "language", new StringParser());
    }

    @Override
    public Prompt parse(XmlPullParser parser)
            throws IOException, XmlPullParserException
    {
        AutoParserResult node = m_autoParser.parse(parser);
        String id = (String) node.getRequiredValue("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "promptID");
        // Each cast depends on the parser registered for that name in the constructor; changing
        // one without the other throws ClassCastException here.
        GreetingsSpec.PromptType type = (GreetingsSpec.PromptType) node.getRequiredValue("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "promptType");
        String filename = (String) node.getRequiredValue("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "filename");
        String language = (String) node.getRequiredValue("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "language");
        
        return new Prompt(id, type, filename, language);   
    }
}
