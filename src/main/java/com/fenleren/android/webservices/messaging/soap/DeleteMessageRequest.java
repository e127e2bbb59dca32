/*
 * Builds the authenticated SOAP body that asks the messaging service to delete one message by ID,
 * optionally for a given account. The one-argument constructor delegates with a null account.
 * onComposeBody writes the account identifier and then the messageID inside a DeleteMessageRequest
 * element.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class DeleteMessageRequest extends AuthSoapRequestComposer {

	final StringComposer m_msgIdComposer = new StringComposer(
		"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "messageID");

	AccountIdentifier m_accountId = null;
	String m_msgId = null;

	public DeleteMessageRequest(String msgId) {
		this(null, msgId);
	}

	public DeleteMessageRequest(AccountIdentifier accountId, String msgId) {
		// Both constructors end here, so every instance has a msgId that passed checkHasValue.
		// accountId is not checked and may be null.
		Preconditions.checkHasValue(msgId, "msgId");

		m_accountId = accountId;
		m_msgId = msgId;
	}

	@Override
	protected void onComposeBody(XmlSerializer serializer) throws IOException,
		XmlComposerException {

		serializer.startTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "DeleteMessageRequest");

		// m_accountId goes to the base class helper as it is, null included.
		composeAccountIdentifier(serializer, m_accountId,
				"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/");

		m_msgIdComposer.compose(serializer, m_msgId);

		serializer.endTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "DeleteMessageRequest");
	}
}
