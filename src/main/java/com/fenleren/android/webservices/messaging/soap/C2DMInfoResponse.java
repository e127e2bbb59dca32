/*
 * Reads the service's answer to a C2DMInfoRequest into a C2DMResult. The SoapResponsePullParser
 * base drives the parse. onParseBody skips ahead to the C2DMInfoResponse start tag and hands the
 * stream to the inner Parser, which uses the outer class's shared AutoParser to pick out the
 * optional success element. The result is kept in m_status and returned by getResult, so it is
 * null until a body has been parsed.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;
import com.fenleren.android.webservices.messaging.entities.C2DMResult;
import com.fenleren.android.webservices.messaging.xml.C2DMSettingsParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* -------------------------------------------------------------------
*
* Program notes: the response carries an optional "success" element
* telling whether the C2DMInfo data was accepted
* -------------------------------------------------------------------
*/

public class C2DMInfoResponse extends SoapResponsePullParser<C2DMResult> {

	C2DMResult m_status;
	AutoParser m_autoParser = new AutoParser();

	@Override
	public C2DMResult getResult() {
		return m_status;
	}

	@Override
	protected void onParseBody(XmlPullParser parser) throws XmlPullParserException,
		IOException, WebServiceException {

		// Anything before the C2DMInfoResponse start tag is passed over, so the inner parser
		// starts at its own element.
		skipTo(parser, XmlPullParser.START_TAG,
				"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "C2DMInfoResponse");

		m_status = new Parser().parse(parser);
	}

	@Override
	protected void onParseHeader(XmlPullParser parser) throws XmlPullParserException,
		IOException, WebServiceException {

	}

	@Override
	protected void onParseOther(XmlPullParser parser) throws XmlPullParserException,
		IOException, WebServiceException {

	}

	private class Parser implements ComplexTypeParser<C2DMResult> {

		public Parser() {
			m_autoParser.addOptionalElement("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
					"success",
					new C2DMSettingsParser());
		}

		@Override
		public C2DMResult parse(XmlPullParser parser) throws IOException, XmlPullParserException {
			// The parsed value is cast to Boolean and given to C2DMResult as it comes, with no
			// null check.
			Boolean success = (Boolean) m_autoParser.parse(parser).getOptionalValue(
					"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "success");

			return new C2DMResult(success);
		}
	}
}
