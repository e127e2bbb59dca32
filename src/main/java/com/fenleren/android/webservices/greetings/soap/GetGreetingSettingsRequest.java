/*
 * Composes the GetAccountGreetingSettings SOAP body, which holds only an account element; the
 * account is optional, and the no-argument constructor passes null. The root element name
 * GetAccountGreetingSettingsRequest differs from the class name.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * <p>GetAccountGreetingSettings SOAP request.</p>
 */
public class GetGreetingSettingsRequest extends AuthSoapRequestComposer {
	final AccountIdentifier m_accountId;
	
	/**
	 * <p>Creates a new instance of {@link GetGreetingSettingsRequest}.</p>
	 */
	public GetGreetingSettingsRequest() {
		this(null);
	}

	public GetGreetingSettingsRequest(AccountIdentifier accountId) {
		m_accountId = accountId;
	}

	@Override
	protected void onComposeBody(XmlSerializer serializer) 
		throws IOException, XmlComposerException {
		//opening request element.
		serializer.startTag("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "GetAccountGreetingSettingsRequest");
		//adding account element.
		this.composeAccountIdentifier(serializer, 
				m_accountId, 
				"http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", 
				"http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", 
				"account");
		
		//closing request element.
		serializer.endTag("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "GetAccountGreetingSettingsRequest");
	}
}
