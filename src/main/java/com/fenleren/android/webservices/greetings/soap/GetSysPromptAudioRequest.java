/*
 * Builds the body of an authenticated SOAP request for a system prompt's audio. The prompt is
 * chosen by a GreetingsSpec.SysPromptType value rather than a prompt ID. onComposeBody writes a
 * GetSysPromptAudioRequest element that holds the account identifier followed by a sysPromptType
 * element, both in the greetings types namespace.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.greetings.GreetingsSpec;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetSysPromptAudioRequest 
        extends AuthSoapRequestComposer
{
    /**
     * Writes the enum value as the sysPromptType element, using the same namespace as the
     * enclosing request element.
     */
    final EnumComposer<GreetingsSpec.SysPromptType> m_sysPromptTypeComposer = new EnumComposer<GreetingsSpec.SysPromptType>("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "sysPromptType");
    final AccountIdentifier m_accountId; 
    final GreetingsSpec.SysPromptType m_sysPromptType; 
    
    public GetSysPromptAudioRequest(AccountIdentifier accountId, GreetingsSpec.SysPromptType sysPromptType)
    {
        // Rejects a null type at construction, before any body can be composed.
        Preconditions.checkNotNull(sysPromptType, "sysPromptType");
        m_accountId = accountId;
        m_sysPromptType = sysPromptType;
    }
    
    /**
     * Omits the account, so null is passed on to composeAccountIdentifier when the body is
     * written.
     */
    public GetSysPromptAudioRequest(GreetingsSpec.SysPromptType sysPromptType)
    {
        this(null, sysPromptType);
    }
    
    @Override
    protected void onComposeBody(XmlSerializer serializer)
            throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "GetSysPromptAudioRequest");
        // The account identifier comes first and sysPromptType second, which sets their order
        // inside the request element.
        composeAccountIdentifier(serializer, m_accountId, "http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/");
        m_sysPromptTypeComposer.compose(serializer, m_sysPromptType);
        serializer.endTag("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "GetSysPromptAudioRequest");
    }
}
