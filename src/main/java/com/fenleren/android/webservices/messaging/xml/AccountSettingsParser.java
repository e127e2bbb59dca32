/*
 * Reads the account-settings block of a handshake response into a HandshakeResult.AccountSettings.
 * The constructor registers three child elements with an AutoParser, all in one namespace, and
 * pairs each with the parser for its value type. parse runs that AutoParser over the current
 * element, then looks each value up by the same namespace and name to build the result.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.BoolParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccountSettingsParser implements ComplexTypeParser<HandshakeResult.AccountSettings> {

  AutoParser m_autoParser = new AutoParser();

  public AccountSettingsParser() {

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "transcription-enabled",
      new BoolParser()
    );

    m_autoParser.addOptionalElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "c2dm-account-id",
      new StringParser()
    );

    m_autoParser.addOptionalElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "tcp-push-settings",
      new TcpPushSettingsParser()
    );

  }

  @Override
  public HandshakeResult.AccountSettings parse(XmlPullParser parser) throws IOException, XmlPullParserException {

    AutoParserResult parsed = m_autoParser.parse(parser);

    Boolean transcriptionEnabled = (Boolean) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "transcription-enabled"
    );

    // Optional values go to the result with no null check or default, unlike the Boolean defaults
    // applied in ServerSettingsParser.
    String c2dmAccountId = (String) parsed.getOptionalValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "c2dm-account-id"
    );

    HandshakeResult.TcpPushSettings tcpPushSettings = (HandshakeResult.TcpPushSettings) parsed.getOptionalValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "tcp-push-settings"
    );

    // The constructor takes tcpPushSettings before c2dmAccountId, the reverse of the order the
    // elements were registered in.
    return new HandshakeResult.AccountSettings(transcriptionEnabled, tcpPushSettings, c2dmAccountId);
  }
}
