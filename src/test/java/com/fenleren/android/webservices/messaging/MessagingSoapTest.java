/*
 * Checks FindMessageRequest's XML and FindMessageResponse's parsing without a server. Requests are
 * composed into a byte array and matched with regular expressions, and responses are parsed from
 * SOAP envelopes built in memory by envelope. A body with messages becomes Message objects, and a
 * fault whose detail is an authentication fault becomes an AuthenticationException. A document
 * that is not a SOAP envelope becomes a BadResponseException.
 */
package com.fenleren.android.webservices.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenleren.android.webservices.core.entities.WebServiceCredentials;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.BadResponseException;
import com.fenleren.android.webservices.messaging.entities.Message;
import com.fenleren.android.webservices.messaging.soap.FindMessageRequest;
import com.fenleren.android.webservices.messaging.soap.FindMessageResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SOAP composing and parsing of the messaging service, through the library's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingSoapTest {
	/**
	 * The namespace of the messaging types: the expected request XML must use it, and the built
	 * responses bind their prefix to it.
	 */
	static final String MSG = "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/";

	/**
	 * Wraps a body in a SOAP 1.1 envelope and encodes it as UTF-8, the charset the parse calls are
	 * given.
	 */
	static ByteArrayInputStream envelope(String body) throws Exception {
		return new ByteArrayInputStream(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes("UTF-8"));
	}

	@Test
	public void composesFindMessageWithCredentials() throws Exception {
		// Only the last argument is set, and it shows up below as includeTranscription true.
		FindMessageRequest request = new FindMessageRequest(null, null, null, null, true);
		request.setCredentials(WebServiceCredentials.createMessagingCredentials("ORG1", "5551234", "1234"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.compose(out, "UTF-8");
		String xml = out.toString("UTF-8");

		// The backreference \1 lets the generated prefix be anything, as long as the same one
		// opens and closes each element. The username and password come from the credentials'
		// second and third arguments.
		assertTrue(xml, xml.matches(".*<(\\w+):username>5551234</\\1:username><\\1:password>1234</\\1:password>.*"));
		// The mailbox number reappears as pdn inside FindMessageRequest, and includeTranscription
		// is its last child.
		assertTrue(xml, xml.matches(".*<(\\w+):FindMessageRequest xmlns:\\1=\"" + MSG + "\">.*<\\1:pdn>5551234</\\1:pdn>.*"
				+ "<\\1:includeTranscription>true</\\1:includeTranscription></\\1:FindMessageRequest>.*"));
	}

	@Test
	public void parsesMessageList() throws Exception {
		// A template with five placeholders: message id, type, sender name, status, and extra
		// child elements appended at the end, which are empty for the second message.
		String message = "<m:message><m:messageID>%s</m:messageID><m:messageType>%s</m:messageType>"
				+ "<m:senderEmailAddress></m:senderEmailAddress><m:senderPersonalName>%s</m:senderPersonalName>"
				+ "<m:recipient><m:address>5551234</m:address></m:recipient><m:subject></m:subject>"
				+ "<m:receiveDate>2012-03-04T05:06:07.000Z</m:receiveDate><m:sentDate>2012-03-04T05:06:07.000+01:00</m:sentDate>"
				+ "<m:status>%s</m:status><m:priority>NORMAL</m:priority><m:sensitivity>NORMAL</m:sensitivity>"
				+ "<m:audioLengthInSeconds>12</m:audioLengthInSeconds><m:faxPages>0</m:faxPages>%s</m:message>";
		String body = "<m:FindMessageResponse xmlns:m=\"" + MSG + "\"><m:messageCollection>"
				+ String.format(message, "msg-1", "VOICEMAIL", "Alice", "UNREAD",
						"<m:transcription><m:status>AVAILABLE</m:status><m:text>Hello there</m:text></m:transcription>")
				+ String.format(message, "fax-1", "FAX", "Bob", "READ", "")
				+ "</m:messageCollection></m:FindMessageResponse>";

		List<Message> messages = new FindMessageResponse().parse(envelope(body), "UTF-8");

		assertEquals(2, messages.size());
		Message first = messages.get(0);
		assertEquals("msg-1", first.getId());
		assertEquals("Alice", first.getSenderPersonalName());
		assertEquals(MessagingSpec.MessageStatus.UNREAD, first.getStatus());
		assertEquals("Hello there", first.getTranscription().getText());
		// The sent date carries +01:00, so its instant is one hour before the same clock time in
		// UTC: the expected value is 04:06:07 UTC, not 05:06:07.
		assertEquals(1330833967000L, first.getSentDate().getTime());
		assertEquals(12, first.getAudioLength());
		assertEquals(MessagingSpec.MessageType.FAX, messages.get(1).getType());
	}

	@Test
	public void authenticationFaultCarriesItsReason() throws Exception {
		// A client fault whose detail is an AuthenticationFault element in the messaging
		// namespace; the element's text selects the ReasonCode.
		String body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Authentication Exception</faultstring>"
				+ "<detail><f:AuthenticationFault xmlns:f=\"" + MSG + "\">INVALID_CREDENTIALS</f:AuthenticationFault></detail></soap:Fault>";
		try {
			new FindMessageResponse().parse(envelope(body), "UTF-8");
			fail();
		}
		catch (AuthenticationException e) {
			assertEquals(AuthenticationException.ReasonCode.INVALID_CREDENTIALS, e.getReason());
		}
	}

	@Test(expected = BadResponseException.class)
	public void htmlPageIsABadResponse() throws Exception {
		// HTML with no SOAP envelope must be rejected with BadResponseException.
		new FindMessageResponse().parse(new ByteArrayInputStream("<html><body>Not found</body></html>".getBytes("UTF-8")), "UTF-8");
	}
}
