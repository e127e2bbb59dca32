/*
 * Parses message elements in the messaging types namespace into a collection of Message objects,
 * each built by a MessageParser.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.webservices.messaging.entities.Message;

public class MessageCollectionParser extends CollectionParser<Message> {

  public MessageCollectionParser() {
    super(
      Message.class,
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "message",
      new MessageParser()
    );
  }
}
