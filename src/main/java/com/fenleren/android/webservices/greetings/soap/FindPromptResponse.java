/*
 * Pull parser for the FindPrompt response: onParseBody skips to the FindPromptResponse start tag
 * and reads an optional promptCollection child through PromptCollectionParser. A missing
 * collection becomes an empty list, so after a parsed body getResult returns an empty list for no
 * prompts and never null; before parsing it is still null.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;
import com.fenleren.android.webservices.greetings.entities.Prompt;
import com.fenleren.android.webservices.greetings.xml.PromptCollectionParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP pull parser for the FindPrompt response.
 */
public class FindPromptResponse extends SoapResponsePullParser<List<Prompt>> {
	
	List<Prompt> m_prompts;
	
	@Override
	public List<Prompt> getResult() {
		return m_prompts;
	}

	@Override
	protected void onParseBody(XmlPullParser parser)
			throws XmlPullParserException, IOException, WebServiceException {
		
		//skipping to the action's response tag.
		this.skipTo(parser, 
				XmlPullParser.START_TAG, 
				"http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", 
				"FindPromptResponse");
		this.m_prompts = new Parser().parse(parser);
		// getOptionalValue returns null when promptCollection is absent; substituting an empty
		// LinkedList lets callers iterate without a null check.
		if(this.m_prompts == null)
		{
			this.m_prompts = new LinkedList<Prompt>();
		}
	}

	@Override
	protected void onParseHeader(XmlPullParser parser)
			throws XmlPullParserException, IOException, WebServiceException {
		
	}

	@Override
	protected void onParseOther(XmlPullParser parser)
			throws XmlPullParserException, IOException, WebServiceException {
		
	}
	
	private class Parser implements ComplexTypeParser<List<Prompt>>
	{
		AutoParser m_autoParser = new AutoParser();
		public Parser(){
			// Optional rather than required, so a response with zero prompts parses without error.
			m_autoParser.addOptionalElement(
					"http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/",
					"promptCollection", 
					new PromptCollectionParser());
		}

		/**
		 * The cast is unchecked because AutoParser returns Object; it holds only as long as
		 * PromptCollectionParser produces a List of Prompt.
		 */
		@SuppressWarnings("unchecked")
		public List<Prompt> parse(XmlPullParser parser) throws IOException, XmlPullParserException {
			return (List<Prompt>)m_autoParser.parse(parser).getOptionalValue("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", 
					"promptCollection");
		}
	}
}
