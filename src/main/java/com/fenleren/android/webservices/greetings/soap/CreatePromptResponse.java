/*
 * Pull parser for the CreatePrompt response: onParseBody skips forward to the CreatePromptResponse
 * start tag and reads its required promptID child as a string. getResult returns that ID, so it is
 * null until the body has been parsed; header and other sections are accepted and ignored.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>CreatePrompt SOAP response.</p>
 */
public class CreatePromptResponse extends SoapResponsePullParser<String> {
	
	String m_promptId = null;
	
	@Override
	public String getResult() {
		return m_promptId;
	}

	@Override
	protected void onParseBody(XmlPullParser parser)
			throws XmlPullParserException, IOException, WebServiceException {
		
		this.skipTo(parser, 
				XmlPullParser.START_TAG, 
				"http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", 
				"CreatePromptResponse");
		
		// A new Parser is built per call, so no AutoParser state carries over between responses.
		m_promptId = new Parser().parse(parser);
	}

	@Override
	protected void onParseHeader(XmlPullParser parser)
			throws XmlPullParserException, IOException, WebServiceException {
		
	}

	@Override
	protected void onParseOther(XmlPullParser parser)
			throws XmlPullParserException, IOException, WebServiceException {
		
	}

	private class Parser implements ComplexTypeParser<String>
	{
		AutoParser m_autoParser = new AutoParser();
		public Parser()
		{
			// Registered as required, so a response without promptID fails in AutoParser instead
			// of yielding null.
			m_autoParser.addRequiredElement("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "promptID", new StringParser());
		}
		
		public String parse(XmlPullParser parser) throws IOException, XmlPullParserException {
			// getRequiredValue returns Object, hence the cast; StringParser produces the String.
			return (String)m_autoParser.parse(parser).getRequiredValue("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "promptID");
		}
	}

}
