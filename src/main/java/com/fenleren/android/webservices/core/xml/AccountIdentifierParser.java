/*
 * Reads an account identifier from an XML pull stream. The constructor registers the orgID and pdn
 * child elements, both under one namespace, with an AutoParser. parse then runs that AutoParser
 * over the input and builds an AccountIdentifier from the two values it collected.
 */
package com.fenleren.android.webservices.core.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccountIdentifierParser implements ComplexTypeParser<AccountIdentifier> {
	
	AutoParser m_autoParser = new AutoParser();
	
	String m_namespace = null;
	
	public AccountIdentifierParser(String namespace) {
		// The namespace is stored before any elements are registered, because the same value is
		// used later in parse to look the values up; a different namespace there would not match
		// the registered keys.
		m_namespace = namespace;
		
		m_autoParser.addOptionalElement(m_namespace, "orgID", new StringParser());
		m_autoParser.addOptionalElement(m_namespace, "pdn", new StringParser());
	}

	@Override
	public AccountIdentifier parse(XmlPullParser input) throws IOException, XmlPullParserException {
		AutoParserResult result = m_autoParser.parse(input);
		
		// orgID is fetched as an optional value, while pdn below is fetched as a required one, so
		// the two elements are read back differently.
		String orgId = (String) result.getOptionalValue(m_namespace, "orgID");
		String pdn = (String) result.getRequiredValue(m_namespace, "pdn");
		
		return new AccountIdentifier(orgId, pdn);
	}

}
