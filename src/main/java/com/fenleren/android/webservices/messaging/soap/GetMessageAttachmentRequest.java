/*
 * Builds the authenticated SOAP body that asks the messaging service for a message's attachment in
 * a chosen audio format, and says whether to mark the message as read. Two shorter constructors
 * chain into the four-argument one, which checks and stores the values. onComposeBody then writes
 * the account identifier, messageID, audioFormat and markAsRead inside a
 * GetMessageAttachmentRequest element.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.BoolComposer;
import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.messaging.MessagingSpec;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetMessageAttachmentRequest extends AuthSoapRequestComposer {

	final StringComposer m_msgIdComposer = new StringComposer(
		"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "messageID");

	final EnumComposer<MessagingSpec.AudioFormat> m_audioFormatComposer = new EnumComposer<MessagingSpec.AudioFormat>(
			"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "audioFormat");

	final BoolComposer m_markAsReadComposer = new BoolComposer(
		"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "markAsRead");

	AccountIdentifier m_accountId = null;
	boolean m_markAsRead = false;

	String m_msgId;
	MessagingSpec.AudioFormat m_audioFormat;

	public GetMessageAttachmentRequest(String msgId) {
		// The defaults are no account and ULAW audio; the next constructor then adds markAsRead
		// false.
		this(null, MessagingSpec.AudioFormat.ULAW, msgId);
	}

	public GetMessageAttachmentRequest(
			AccountIdentifier accountId,
			MessagingSpec.AudioFormat audioFormat,
			String msgId) {

		// This constructor takes audioFormat before msgId, while the one it calls takes msgId
		// first, so the arguments are swapped here to match.
		this(accountId, msgId, audioFormat, false);
	}

	public GetMessageAttachmentRequest(
			AccountIdentifier accountId,
			String msgId,
			MessagingSpec.AudioFormat audioFormat,
			boolean markAsRead) {

		// All constructors end here, so every instance holds a msgId that passed checkHasValue and
		// a non-null audioFormat. accountId may stay null.
		Preconditions.checkHasValue(msgId, "messageId");
		Preconditions.checkNotNull(audioFormat, "audioFormat");

		m_accountId = accountId;
		m_msgId = msgId;
		m_audioFormat = audioFormat;
		m_markAsRead = markAsRead;
	}

	@Override
	protected void onComposeBody(XmlSerializer serializer) throws IOException, XmlComposerException {
		serializer.startTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
				"GetMessageAttachmentRequest");

		composeAccountIdentifier(serializer, m_accountId,
				"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/");

		m_msgIdComposer.compose(serializer, m_msgId);
		m_audioFormatComposer.compose(serializer, m_audioFormat);
		// m_markAsRead is a primitive boolean, so a value is always passed to the composer and is
		// never null.
		m_markAsReadComposer.compose(serializer, m_markAsRead);

		serializer.endTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
				"GetMessageAttachmentRequest");
	}
}
