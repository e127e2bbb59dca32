/*
 * Parses element text into a MessagingSpec.MessageAttachmentType constant, and the enum class
 * passed to EnumParser sets the result type.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.messaging.MessagingSpec;

public class MessageAttachmentTypeParser extends EnumParser<MessagingSpec.MessageAttachmentType> {

  public MessageAttachmentTypeParser() {
    super(MessagingSpec.MessageAttachmentType.class);
  }
}
