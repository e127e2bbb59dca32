/*
 * Parses element text into a MessagingSpec.MessageType constant, which MessageParser uses for the
 * messageType element.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.messaging.MessagingSpec;

public class MessageTypeParser extends EnumParser<MessagingSpec.MessageType> {

  public MessageTypeParser() {
    super(MessagingSpec.MessageType.class);
  }

}
