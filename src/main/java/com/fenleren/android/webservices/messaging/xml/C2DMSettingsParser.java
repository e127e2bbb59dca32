/*
 * Parses a C2DM settings reply into a single Boolean by reading the current element's text
 * directly.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.BoolParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class C2DMSettingsParser implements ComplexTypeParser<Boolean> {

  AutoParser m_autoParser = new AutoParser();

  public C2DMSettingsParser() {
    m_autoParser.addOptionalElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "success",
      new BoolParser()
    );
  }

  @Override
  public Boolean parse(XmlPullParser parser) throws IOException, XmlPullParserException {
    // nextText needs the parser on a start tag. The trimmed text is compared ignoring case, so "
    // TRUE " gives true, while any other text, even an empty element, gives false.
    return Boolean.parseBoolean(parser.nextText().trim());
  }
}
