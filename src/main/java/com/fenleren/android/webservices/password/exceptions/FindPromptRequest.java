/*
 * Writes the SOAP body of a FindPromptRequest in the greetings types namespace. It keeps the
 * account, prompt ID, prompt type, file name and language given to the constructor. onComposeBody
 * wraps them in a FindPromptRequest element: the inherited composeAccountIdentifier writes the
 * account identifier first, and one composer each writes the other four values.
 */
package com.fenleren.android.webservices.password.exceptions;

import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.greetings.GreetingsSpec;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class FindPromptRequest extends AuthSoapRequestComposer {
    /**
     * Each composer is bound to one child element name in the greetings namespace and writes the
     * value passed to its compose call.
     */
    final StringComposer m_promptIdComposer = new StringComposer("http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", "promptID", true);
    final StringComposer m_filenameComposer = new StringComposer("http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", "filename", true);
    final StringComposer m_langComposer = new StringComposer("http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", "language", true);
    final EnumComposer<GreetingsSpec.PromptType> m_promptTypeComposer = new EnumComposer<>("http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", "promptType", true);

    final AccountIdentifier m_accountId;
    final String m_promptId;
    final String m_filename;
    final String m_lang;
    final GreetingsSpec.PromptType m_type;

    /**
     * Leaves every field null, so the body then depends on how the composers and
     * composeAccountIdentifier treat null values.
     */
    public FindPromptRequest() {
        this(null, null, null, null, null);
    }

    public FindPromptRequest(AccountIdentifier accountIdentifier, String promptId, GreetingsSpec.PromptType type, String filename, String lang) {
        m_accountId = accountIdentifier;
        m_promptId = promptId;
        m_type = type;
        m_filename = filename;
        m_lang = lang;
    }

    @Override
    protected void onComposeBody(XmlSerializer serializer) throws IOException, XmlComposerException {
        // The start and end tags must pair in the same namespace, or the serializer cannot close
        // the element.
        serializer.startTag("http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", "FindPromptRequest");
        composeAccountIdentifier(serializer, m_accountId, "http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/");
        // The call order fixes the element order in the body: promptID, promptType, filename and
        // then language follow the account identifier, and reordering these lines reorders the
        // XML.
        m_promptIdComposer.compose(serializer, m_promptId);
        m_promptTypeComposer.compose(serializer, m_type);
        m_filenameComposer.compose(serializer, m_filename);
        m_langComposer.compose(serializer, m_lang);
        serializer.endTag("http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", "FindPromptRequest");
    }
}
