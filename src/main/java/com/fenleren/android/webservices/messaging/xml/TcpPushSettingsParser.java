/*
 * Turns a push-settings XML element into a HandshakeResult.TcpPushSettings that holds a numeric
 * device token and a host address. The constructor registers the two child elements, both read as
 * strings in the messaging types namespace, with one AutoParser. parse lets that parser read the
 * element, takes both values out, and converts the token text to a long before building the
 * result.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TcpPushSettingsParser implements ComplexTypeParser<HandshakeResult.TcpPushSettings> {
    /**
     * Holds the element registrations made in the constructor and is reused by every call to
     * parse.
     */
    AutoParser m_autoParser = new AutoParser();

    public TcpPushSettingsParser() {
        m_autoParser.addRequiredElement(
            "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
            "device-token",
            new StringParser()
        );
        m_autoParser.addRequiredElement(
            "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
            "address",
            new StringParser()
        );
    }

    @Override
    public HandshakeResult.TcpPushSettings parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        AutoParserResult result = m_autoParser.parse(parser);

        String token = (String) result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "device-token");
        String hostname = (String) result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "address");

        long ltoken;
        try {
            // The token arrives as text: "42" becomes 42L, while "abc", an empty string or a value
            // past Long.MAX_VALUE throws NumberFormatException.
            ltoken = Long.parseLong(token);
        }
        catch (NumberFormatException e) {
            // Rethrown as XmlPullParserException so that a bad token reaches callers as a parse
            // failure, within the exceptions parse declares.
            throw new XmlPullParserException(String.format("Failed to parser token \"%s\" as long.", token));
        }

        return new HandshakeResult.TcpPushSettings(ltoken, hostname);
    }
}
