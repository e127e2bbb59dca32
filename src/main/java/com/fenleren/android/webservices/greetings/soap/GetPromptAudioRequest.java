/*
 * Builds the body of an authenticated SOAP request for one prompt's audio, chosen by its prompt
 * ID. onComposeBody writes a GetPromptAudioRequest element that holds the account identifier and
 * then a promptID element, both in the greetings types namespace.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetPromptAudioRequest 
        extends AuthSoapRequestComposer
{
    final StringComposer m_promptIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "promptID"); 
    final AccountIdentifier m_accountId; 
    final String m_promptId; 
    
    public GetPromptAudioRequest(AccountIdentifier accountId, String promptId)
    {
        // Rejects a prompt ID with no value when the request is built, so a request object always
        // carries one to write.
        Preconditions.checkHasValue(promptId, "promptId");
        m_accountId = accountId;
        m_promptId = promptId;
    }
    
    /**
     * Leaves the account identifier null, and composeAccountIdentifier receives that null when the
     * body is written.
     */
    public GetPromptAudioRequest(String promptId)
    {
        this(null, promptId);
    }
    
    @Override
    protected void onComposeBody(XmlSerializer serializer)
            throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "GetPromptAudioRequest");
        // The account identifier is written before promptID, which sets their order in the
        // message.
        composeAccountIdentifier(serializer, m_accountId, "http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/");
        m_promptIdComposer.compose(serializer, m_promptId);
        serializer.endTag("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "GetPromptAudioRequest");
    }
}
