/*
 * Reads the service's answer to a FindMessageRequest into a list of Message entities. The
 * SoapResponsePullParser base calls onParseBody, which skips to the FindMessageResponse start tag
 * and runs a fresh inner Parser. That Parser's own AutoParser looks for the optional
 * messageCollection element and hands it to MessageCollectionParser. The header and other sections
 * are ignored.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;
import com.fenleren.android.webservices.messaging.entities.Message;
import com.fenleren.android.webservices.messaging.xml.MessageCollectionParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* -------------------------------------------------------------------
*
* Program notes: response carries an optional messageCollection element;
* when it is missing the result is an empty list
* -------------------------------------------------------------------
*/

public class FindMessageResponse extends SoapResponsePullParser<List<Message>> {

	List<Message> m_messages;

	@Override
	public List<Message> getResult() {
		return m_messages;
	}

	@Override
	protected void onParseBody(XmlPullParser parser) throws XmlPullParserException,
		IOException, WebServiceException {

		skipTo(parser, XmlPullParser.START_TAG,
				"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "FindMessageResponse");

		m_messages = new Parser().parse(parser);

		// When the parser returns null, an empty list takes its place. So getResult gives a
		// non-null list after any body parse, but returns null before one.
		if (m_messages == null) {
			m_messages = new LinkedList<Message>();
		}
	}


	@Override
	protected void onParseHeader(XmlPullParser parser) throws XmlPullParserException,
		IOException, WebServiceException {

	}

	@Override
	protected void onParseOther(XmlPullParser parser) throws XmlPullParserException,
		IOException, WebServiceException {

	}

	private class Parser implements ComplexTypeParser<List<Message>> {

		AutoParser m_autoParser = new AutoParser();

		public Parser() {
			m_autoParser.addOptionalElement("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
					"messageCollection",
					new MessageCollectionParser());
		}

		@Override
		public List<Message> parse(XmlPullParser parser) throws IOException, XmlPullParserException {
			// The cast is unchecked: the element types in the list come from
			// MessageCollectionParser and are not verified here.
			@SuppressWarnings("unchecked")
			List<Message> messages = (List<Message>) m_autoParser.parse(parser).getOptionalValue(
							"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "messageCollection");
			return messages;
		}
	}
}
