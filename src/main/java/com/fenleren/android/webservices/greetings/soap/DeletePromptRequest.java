/*
 * Composes the DeletePrompt SOAP body: an optional account identifier followed by the promptID of
 * the prompt to delete. The ID must have a value at construction, while the account may be null
 * and is passed as-is to composeAccountIdentifier.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * <p>DeletePrompt SOAP request.</p>
 */
public class DeletePromptRequest extends AuthSoapRequestComposer {

	/**
	 * Built with only two arguments, unlike the composers in the other requests, which also pass a
	 * boolean flag.
	 */
	final StringComposer m_promptIdComposer =
			new StringComposer("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "promptID");
	
	AccountIdentifier m_accountId = null;
	String m_promptId = null;

	public DeletePromptRequest(String promptId) {
		// Delegates with a null account, leaving composeAccountIdentifier to handle the absent
		// account.
		this(null, promptId);
	}
	
	public DeletePromptRequest(AccountIdentifier accountId, String  promptId) {
		// Rejects a missing or empty ID before any XML is written.
		Preconditions.checkHasValue( promptId, "promptId");
		
		m_accountId = accountId;
		m_promptId = promptId;
	}

	@Override
	protected void onComposeBody(XmlSerializer serializer) 
		throws IOException, XmlComposerException {
		//opening request element.
		serializer.startTag("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "DeletePromptRequest");
		
		//writing account
		composeAccountIdentifier(serializer, m_accountId, "http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/");
		
		//adding prompt_id element.
		m_promptIdComposer.compose(serializer, m_promptId);
		
		//closing request element.
		serializer.endTag("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "DeletePromptRequest");
	}
}
