/*
 * Builds a Message from one message element. The constructor registers fifteen child elements with
 * an AutoParser, thirteen required and two optional (senderPhoneNumber and transcription). Each is
 * paired with the parser that turns its content into a value: strings, enum values, dates,
 * integers, a recipient list or a transcription. parse runs the AutoParser once over the element
 * and fetches every value back by namespace and name. It casts each value to the type its
 * registered parser yields and passes all fifteen to the Message constructor in the order they
 * were registered.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.DateParser;
import com.fenleren.android.common.xml.parsers.IntParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.messaging.MessagingSpec;
import com.fenleren.android.webservices.messaging.entities.Message;
import com.fenleren.android.webservices.messaging.entities.Transcription;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageParser implements ComplexTypeParser<Message> {

  /**
   * The constructor fills this once per MessageParser, and each parse call reads values out of the
   * result it returns, so every name looked up in parse must match a name registered here.
   */
  AutoParser m_autoParser = new AutoParser();

  public MessageParser() {

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "messageID",
      new StringParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "messageType",
      new MessageTypeParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "senderEmailAddress",
      new StringParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "senderPersonalName",
      new StringParser()
    );

    m_autoParser.addOptionalElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "senderPhoneNumber",
      new StringParser()
    );

    // The recipient element is read by AddressCollectionParser, which collects its address
    // children into a list of Strings.
    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "recipient",
      new AddressCollectionParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "subject",
      new StringParser()
    );

    // Both dates go through DateParser and come back in parse as java.util.Date values.
    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "receiveDate",
      new DateParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "sentDate",
      new DateParser()
    );

    // Status, priority and sensitivity each have their own EnumParser subclass bound to the
    // matching MessagingSpec enum.
    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "status",
      new MessageStatusParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "priority",
      new MessagePriorityParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "sensitivity",
      new MessageSensitivityParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "audioLengthInSeconds",
      new IntParser()
    );

    m_autoParser.addRequiredElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "faxPages",
      new IntParser()
    );

    // Transcription is nested content read by TranscriptionParser, and because it is optional its
    // value can be absent from the result.
    m_autoParser.addOptionalElement(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "transcription",
      new TranscriptionParser()
    );
  }

  @Override
  public Message parse(XmlPullParser parser) throws IOException, XmlPullParserException {

    // One pass over the element fills the result. Each lookup below reads from that result and
    // takes no XML parser, so it cannot move the input.
    AutoParserResult parsed = m_autoParser.parse(parser);

    String messageId = (String) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "messageID"
    );

    // Each cast must match what the parser registered for that name produces, and a mismatch
    // raises ClassCastException here.
    MessagingSpec.MessageType messageType = (MessagingSpec.MessageType) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "messageType"
    );

    String senderEmailAddress = (String) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "senderEmailAddress"
    );

    String senderPersonalName = (String) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "senderPersonalName"
    );

    // Optional values go to Message with no default, unlike ServerSettingsParser, which replaces
    // missing flags with false.
    String senderPhoneNumber = (String) parsed.getOptionalValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "senderPhoneNumber"
    );

    // Left as a raw List because the result holds values untyped. Its elements are the Strings
    // read by AddressCollectionParser.
    List recipients = (List) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "recipient"
    );

    String subject = (String) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "subject"
    );

    Date receiveDate = (Date) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "receiveDate"
    );

    Date sentDate = (Date) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "sentDate"
    );

    MessagingSpec.MessageStatus status = (MessagingSpec.MessageStatus) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "status"
    );

    MessagingSpec.MessagePriority priority = (MessagingSpec.MessagePriority) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "priority"
    );

    MessagingSpec.MessageSensitivity sensitivity = (MessagingSpec.MessageSensitivity) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "sensitivity"
    );

    Integer audioLengthInSeconds = (Integer) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "audioLengthInSeconds"
    );

    Integer faxPages = (Integer) parsed.getRequiredValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "faxPages"
    );

    Transcription transcription = (Transcription) parsed.getOptionalValue(
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "transcription"
    );

    // The arguments follow the registration order in the constructor, from messageId first to
    // transcription last.
    return new Message(
       messageId,
      messageType,
      senderEmailAddress,
      senderPersonalName,
      senderPhoneNumber,
      recipients,
      subject,
      receiveDate,
      sentDate,
      status,
      priority,
      sensitivity,
      audioLengthInSeconds,
      faxPages,
      transcription
    );
  }
}
