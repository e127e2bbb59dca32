/*
 * Builds the SOAP body that asks for the policy of one named password on one account. The
 * constructor only stores the account identifier and the password name, and onComposeBody, the
 * hook inherited from AuthSoapRequestComposer, writes them into a QueryPasswordPolicyRequest
 * element. The namespace URI is repeated as a literal in every tag call, so changing it means
 * editing each occurrence.
 */
package com.fenleren.android.webservices.password.soap;

import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.password.PasswordSpec;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class QueryPasswordPolicyRequest extends AuthSoapRequestComposer {
    final AccountIdentifier m_accountId;
    final PasswordSpec.PasswordName m_passwordName;

    /**
     * Writes the password name as a passwordName element in the same namespace as the enclosing
     * tags.
     */
    final EnumComposer<PasswordSpec.PasswordName> m_passwordNameComposer =
            new EnumComposer<>("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordName");

    public QueryPasswordPolicyRequest(AccountIdentifier accountId, PasswordSpec.PasswordName passwordName) {
        m_accountId = accountId;
        m_passwordName = passwordName;
    }

    @Override
    protected void onComposeBody(XmlSerializer serializer)  throws IOException, XmlComposerException {
        serializer.startTag("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "QueryPasswordPolicyRequest");

        // The account identifier goes before the password name inside passwordLocator, the same
        // layout SetPasswordRequest uses.
        serializer.startTag("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordLocator");
        composeAccountIdentifier(serializer, m_accountId, "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", null);
        m_passwordNameComposer.compose(serializer, m_passwordName);
        serializer.endTag("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordLocator");

        serializer.endTag("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "QueryPasswordPolicyRequest");
    }
}
