/*
 * Parses element text into a MessagingSpec.MessageSensitivity constant, which MessageParser uses
 * for the sensitivity element.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.messaging.MessagingSpec;

public class MessageSensitivityParser extends EnumParser<MessagingSpec.MessageSensitivity> {

  public MessageSensitivityParser() {
    super(MessagingSpec.MessageSensitivity.class);
  }
}
