/*
 * Turns one greeting-setting element into a GreetingSetting. The constructor registers two
 * required children with an AutoParser: accountGreetingSettingsType, read as a
 * GreetingsSpec.GreetingSettingType enum, and enabled, read as a boolean. parse lets the
 * AutoParser consume the element, then takes both values out by namespace and name and builds the
 * entity.
 */
package com.fenleren.android.webservices.greetings.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.BoolParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.greetings.GreetingsSpec;
import com.fenleren.android.webservices.greetings.entities.GreetingSetting;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GreetingSettingParser
    implements ComplexTypeParser<GreetingSetting>
{
    /**
     * Set up once in the constructor and reused by every call to parse.
     */
    AutoParser m_autoParser = new AutoParser();
    
    public GreetingSettingParser()
    {
        m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "accountGreetingSettingsType", new EnumParser<GreetingsSpec.GreetingSettingType>(GreetingsSpec.GreetingSettingType.class));
        m_autoParser.addRequiredElement("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "enabled", new BoolParser());
    }

    @Override
    public GreetingSetting parse(XmlPullParser parser)
            throws IOException, XmlPullParserException
    {
        AutoParserResult node = m_autoParser.parse(parser);
        // Each cast must match the parser registered for that name in the constructor: the
        // EnumParser for the type and the BoolParser for enabled.
        GreetingsSpec.GreetingSettingType type = (GreetingsSpec.GreetingSettingType) node.getRequiredValue("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "accountGreetingSettingsType");
        Boolean enabled = (Boolean) node.getRequiredValue("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "enabled");
        
        return new GreetingSetting(type, enabled);   
    }
}
