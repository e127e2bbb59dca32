/*
 * Parses element text into a MessagingSpec.MessageStatus constant, which MessageParser uses for
 * the status element.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.messaging.MessagingSpec;

public class MessageStatusParser extends EnumParser<MessagingSpec.MessageStatus> {

  public MessageStatusParser() {
    super(MessagingSpec.MessageStatus.class);
  }
}
