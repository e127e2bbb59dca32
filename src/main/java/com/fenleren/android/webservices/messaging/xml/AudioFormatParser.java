/*
 * Parses element text into a MessagingSpec.AudioFormat constant by handing that enum class to the
 * generic EnumParser.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.messaging.MessagingSpec;

public class AudioFormatParser extends EnumParser<MessagingSpec.AudioFormat> {

  public AudioFormatParser() {
    super(MessagingSpec.AudioFormat.class);
  }
}
