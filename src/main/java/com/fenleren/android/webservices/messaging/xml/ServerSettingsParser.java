/*
 * Reads the server-settings block of a handshake response into a HandshakeResult.ServerSettings.
 * Two support flags are required and three are optional, and one AutoParser filled in the
 * constructor parses all of them as Booleans. parse runs the AutoParser, then turns each optional
 * flag into a value that is never null: the greeting and password flags default to false, and the
 * c2dm flag becomes a three-state int.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.BoolParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerSettingsParser implements ComplexTypeParser<HandshakeResult.ServerSettings> {

  AutoParser m_autoParser = new AutoParser();

  public ServerSettingsParser() {

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "transcription-supported",
      new BoolParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "tcp-push-supported",
      new BoolParser()
    );

    m_autoParser.addOptionalElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "greeting-settings-supported",
      new BoolParser()
    );

    m_autoParser.addOptionalElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "password-management-supported",
      new BoolParser()
    );

    m_autoParser.addOptionalElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "c2dm-supported",
      new BoolParser()
    );
  }

  @Override
  public HandshakeResult.ServerSettings parse(XmlPullParser parser) throws IOException, XmlPullParserException {

    AutoParserResult parsed = m_autoParser.parse(parser);

    // Required flags are cast straight to Boolean with no default, which matches the BoolParser
    // registered for each name.
    Boolean transcriptionSupported = (Boolean) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "transcription-supported"
    );

    Boolean tcpPushSupported = (Boolean) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "tcp-push-supported"
    );

    Boolean greetingSettingsSupportedValue = (Boolean) parsed.getOptionalValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "greeting-settings-supported"
    );

    // An absent greeting-settings element reads as not supported: null becomes false, while true
    // or false pass through unchanged.
    Boolean greetingSettingsSupported = (greetingSettingsSupportedValue == null) ? false : greetingSettingsSupportedValue;

    Boolean passwordManagementSupportedValue = (Boolean) parsed.getOptionalValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "password-management-supported"
    );

    // Password management gets the same default, so a missing element gives false.
    Boolean passwordManagementSupported = (passwordManagementSupportedValue == null) ? false : passwordManagementSupportedValue;

    Boolean c2dmSupportedValue = (Boolean)parsed.getOptionalValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "c2dm-supported"
    );

    // 2 when the server did not report c2dm support, otherwise 1 (supported) or 0 (not supported)
    int c2dmSupportedState =  (c2dmSupportedValue == null) ? 2 :
        ((c2dmSupportedValue) ? 1 :
               0);

    // Unlike the greeting and password flags, which fold absence into false, the c2dm state keeps
    // absence apart from an explicit false.
    return new HandshakeResult.ServerSettings(transcriptionSupported, tcpPushSupported, greetingSettingsSupported,
                                               passwordManagementSupported, c2dmSupportedState);

  }
}
