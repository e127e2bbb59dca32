/*
 * Parses element text into a MessagingSpec.MessagePriority constant, which MessageParser uses for
 * the priority element.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.messaging.MessagingSpec;

public class MessagePriorityParser extends EnumParser<MessagingSpec.MessagePriority> {

  public MessagePriorityParser() {
    super(MessagingSpec.MessagePriority.class);
  }
}
