/*
 * Parses a SOAP handshake response with a pull parser into a HandshakeResult. onParseBody skips
 * forward to the HandshakeMessageResponse start tag and hands the parser to the inner Parser.
 * Parser configures an AutoParser with two required children, server-settings and
 * account-settings, each read by its own settings parser, and builds the result from both values.
 * The header and other sections are ignored.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;
import com.fenleren.android.webservices.messaging.xml.AccountSettingsParser;
import com.fenleren.android.webservices.messaging.xml.ServerSettingsParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HandshakeResponse extends SoapResponsePullParser<HandshakeResult> {
    /**
     * Stays null until onParseBody has run.
     */
    HandshakeResult m_handshakeResult = null;

    @Override
    public HandshakeResult getResult() {
        return m_handshakeResult;
    }

    @Override
    protected void onParseBody(XmlPullParser pp) throws XmlPullParserException,
            IOException, WebServiceException {
        // Skips any content before the HandshakeMessageResponse start tag, so the Parser begins at
        // that element.
        skipTo(pp, XmlPullParser.START_TAG, "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
                "HandshakeMessageResponse");

        // A new Parser is built for each body, so its AutoParser registrations start fresh.
        m_handshakeResult = new Parser().parse(pp);
    }

    @Override
    protected void onParseHeader(XmlPullParser pp) throws XmlPullParserException,
            IOException, WebServiceException {
        // Do nothing
    }

    @Override
    protected void onParseOther(XmlPullParser pp) throws XmlPullParserException,
            IOException, WebServiceException {
        // Do nothing
    }

    private class Parser implements ComplexTypeParser<HandshakeResult> {
        AutoParser m_autoParser = new AutoParser();

        /**
         * Registers each required child by namespace and local name, together with the parser that
         * turns it into an entity.
         */
        public Parser() {
            m_autoParser.addRequiredElement(
                    "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
                    "server-settings",
                    new ServerSettingsParser());
            m_autoParser.addRequiredElement(
                    "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
                    "account-settings",
                    new AccountSettingsParser());
        }

        @Override
        public HandshakeResult parse(XmlPullParser pp) throws IOException,
                XmlPullParserException {
            AutoParserResult r = m_autoParser.parse(pp);

            // The casts rely on ServerSettingsParser and AccountSettingsParser producing these
            // HandshakeResult types.
            HandshakeResult.ServerSettings serverSettings = (HandshakeResult.ServerSettings)
                    r.getRequiredValue("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "server-settings");
            HandshakeResult.AccountSettings accountSettings = (HandshakeResult.AccountSettings)
                    r.getRequiredValue("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "account-settings");

            return new HandshakeResult(serverSettings, accountSettings);
        }
    }
}
