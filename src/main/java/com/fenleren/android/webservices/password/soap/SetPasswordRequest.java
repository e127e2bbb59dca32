/*
 * Builds the SOAP body that changes a named password on an account. The constructor stores the
 * locator parts and both passwords. onComposeBody writes a SetPasswordRequest element holding a
 * passwordLocator, then oldPassword, then newPassword, all in the same namespace.
 */
package com.fenleren.android.webservices.password.soap;

import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.password.PasswordSpec;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SetPasswordRequest extends AuthSoapRequestComposer {
    final AccountIdentifier m_accountId;
    final PasswordSpec.PasswordName m_passwordName;
    final String m_oldPassword;
    final String m_newPassword;

    /**
     * The composers are created once per request with their element names fixed, so onComposeBody
     * only supplies the values.
     */
    final EnumComposer<PasswordSpec.PasswordName> m_passwordNameComposer =
            new EnumComposer<>("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordName");
    final StringComposer m_oldPasswordComposer =
            new StringComposer("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "oldPassword");
    final StringComposer m_newPasswordComposer =
            new StringComposer("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "newPassword");

    /**
     * Values are stored as given, with no checks, and nothing is serialized until onComposeBody
     * runs.
     */
    public SetPasswordRequest(AccountIdentifier accountId, PasswordSpec.PasswordName passwordName,
                              String oldPassword, String newPassword) {
        m_accountId = accountId;
        m_passwordName = passwordName;
        m_oldPassword = oldPassword;
        m_newPassword = newPassword;
    }

    @Override
    protected void onComposeBody(XmlSerializer serializer)  throws IOException, XmlComposerException {
        serializer.startTag("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "SetPasswordRequest");

        // Uses the same locator layout as QueryPasswordPolicyRequest: the account identifier
        // first, then the password name.
        serializer.startTag("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordLocator");
        composeAccountIdentifier(serializer, m_accountId, "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", null);
        m_passwordNameComposer.compose(serializer, m_passwordName);
        serializer.endTag("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordLocator");

        // The old password is written before the new one, after the locator has been closed, so
        // both are direct children of SetPasswordRequest.
        m_oldPasswordComposer.compose(serializer, m_oldPassword);
        m_newPasswordComposer.compose(serializer, m_newPassword);

        serializer.endTag("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "SetPasswordRequest");
    }
}
