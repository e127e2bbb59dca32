/*
 * Composes the FindPrompt SOAP body, in which every search field is optional: the constructors
 * perform no checks, and the no-argument form sets all five fields to null. onComposeBody writes
 * the account, then promptID, promptType, filename and language, each through a composer built
 * with true as its third argument, so the nulls go straight to those composers. The result is
 * typically parsed by FindPromptResponse.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.greetings.GreetingsSpec;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * <p>FindPrompt SOAP request.</p>
 */
public class FindPromptRequest extends AuthSoapRequestComposer {
	/**
	 * All four composers share the namespace and the true flag, so any of the filters may be left
	 * null.
	 */
	final StringComposer m_promptIdComposer =
			new StringComposer("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "promptID", true);
	final StringComposer m_filenameComposer =
			new StringComposer("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "filename", true);
	final StringComposer m_langComposer =
			new StringComposer("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "language", true);
	final EnumComposer<GreetingsSpec.PromptType> m_promptTypeComposer =
			new EnumComposer<GreetingsSpec.PromptType>("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "promptType", true);
	
	final AccountIdentifier m_accountId;
	final GreetingsSpec.PromptType m_type;
	final String m_filename;
	final String m_lang;
	final String m_promptId;
	
	/**
	 * <p>Creates a new instance of {@link FindPromptRequest}.</p>
	 */
	public FindPromptRequest() {
		// All nulls: the request carries no account and no filters.
		this(null, null, null, null, null);
	}

	/**
	 * Parameter order is promptId, type, filename, lang, and this is also the order of the
	 * elements; the field declarations list them differently.
	 */
	public FindPromptRequest(AccountIdentifier accountId, String promptId,
			GreetingsSpec.PromptType type, String filename, String lang) {
		m_accountId = accountId;
		m_promptId = promptId;
		m_type= type;
		m_filename = filename;
		m_lang = lang;
	}

	@Override
	protected void onComposeBody(XmlSerializer serializer) 
		throws IOException, XmlComposerException {
		//opening request element.
		serializer.startTag("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "FindPromptRequest");
		//adding account element
		this.composeAccountIdentifier(serializer, m_accountId, "http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/");
		//adding prompt ID element.
		m_promptIdComposer.compose(serializer, m_promptId);
		//adding type element
		m_promptTypeComposer.compose(serializer, m_type);
		//adding filename element.
		m_filenameComposer.compose(serializer, m_filename);
		//adding language element
		m_langComposer.compose(serializer, m_lang);
		//closing request element.
		serializer.endTag("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "FindPromptRequest");
	}
}
