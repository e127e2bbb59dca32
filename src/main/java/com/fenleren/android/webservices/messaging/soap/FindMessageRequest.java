/*
 * Builds the authenticated SOAP body for a message search. It can carry an account, a message ID,
 * a list of message statuses, a sender and a flag asking for transcriptions. The constructor
 * stores these criteria in final fields, and onComposeBody, called by the AuthSoapRequestComposer
 * base, writes them as child elements of a FindMessageRequest element in the messaging types
 * namespace. The no-argument constructor passes null for every criterion, which gives a request
 * with no filters.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.xml.composers.BoolComposer;
import com.fenleren.android.common.xml.composers.CollectionComposer;
import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.messaging.MessagingSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
* -------------------------------------------------------------------
*
* Program notes: all search criteria are optional; elements whose
* value is null are left out of the request
* -------------------------------------------------------------------
*/

public class FindMessageRequest extends AuthSoapRequestComposer {
	/**
	 * Unlike the composers in the other request classes, the string, collection and boolean
	 * composers here are built with true as their last argument.
	 */
	final StringComposer m_msgIdComposer = new StringComposer(
		"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "messageID", true);
	final StringComposer m_senderComposer = new StringComposer(
			"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "sender", true);
	final EnumComposer<MessagingSpec.MessageStatus> m_statusComposer = new EnumComposer<MessagingSpec.MessageStatus>(
			"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "messageStatus");

	/**
	 * Built around m_statusComposer, so each status goes through the enum composer inside a
	 * messageStatusCollection element.
	 */
	final CollectionComposer<MessagingSpec.MessageStatus> m_statusListComposer = new CollectionComposer<MessagingSpec.MessageStatus>(
			m_statusComposer, "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
			"messageStatusCollection", true);

	final BoolComposer m_includeTranscriptionsComposer = new BoolComposer(
			"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "includeTranscription", true);

	final AccountIdentifier m_accountId;
	final String m_msgId;
	final String m_sender;
	final Boolean m_includeTranscriptions;
	final List<MessagingSpec.MessageStatus> m_statusList;

	public FindMessageRequest() {
		this(null, null, null, null, null);
	}


	public FindMessageRequest(AccountIdentifier accountId, String msgId,
			List<MessagingSpec.MessageStatus> statusList, String sender,
			Boolean includeTranscriptions) {

		m_accountId = accountId;
		m_msgId = msgId;
		m_sender = sender;
		m_includeTranscriptions = includeTranscriptions;

		if (statusList != null) {
			// The list is copied and then wrapped as unmodifiable, so later changes to the
			// caller's list do not alter the request after construction.
			m_statusList = Collections.unmodifiableList(new ArrayList<MessagingSpec.MessageStatus>(statusList));
		}
		else {
			// A null list stays null rather than becoming empty, and is handed to the collection
			// composer that way.
			m_statusList = null;
		}
	}

	@Override
	protected void onComposeBody(XmlSerializer serializer)
			throws IOException, XmlComposerException {

		serializer.startTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "FindMessageRequest");

		composeAccountIdentifier(serializer, m_accountId,
				"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/");

		// After the account identifier, the elements are written in a fixed order: messageID,
		// messageStatusCollection, sender, includeTranscription.
		m_msgIdComposer.compose(serializer, m_msgId);
		m_statusListComposer.compose(serializer, m_statusList);
		m_senderComposer.compose(serializer, m_sender);
		m_includeTranscriptionsComposer.compose(serializer, m_includeTranscriptions);

		serializer.endTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "FindMessageRequest");
	}
}
