/*
 * Composes the body of an authenticated SOAP request that sets a message's status. The body is a
 * ModifyMessageStatusRequest element holding the account identifier, messageID and status
 * children, in that order. The two-argument constructor passes a null account identifier, and
 * composeAccountIdentifier from the base class handles that argument. The message id and status
 * are checked at construction, and the enum status is written by an EnumComposer.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.messaging.MessagingSpec;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ModifyMessageStatusRequest extends AuthSoapRequestComposer {
    /**
     * Writes the message id as the text of a messageID element.
     */
    final StringComposer m_msgIdComposer = new StringComposer(
            "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
            "messageID");

    /**
     * Writes the status enum value inside a status element.
     */
    final EnumComposer<MessagingSpec.MessageStatus> m_msgStatusComposer = new EnumComposer<>(
            "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
            "status");

    /**
     * Optional, and null when built with the two-argument constructor.
     */
    AccountIdentifier m_accountId = null;
    String m_msgId = null;
    MessagingSpec.MessageStatus m_msgStatus = null;

    public ModifyMessageStatusRequest(String msgId, MessagingSpec.MessageStatus msgStatus) {
        this(null, msgId, msgStatus);
    }

    public ModifyMessageStatusRequest(
            AccountIdentifier accountId,
            String msgId,
            MessagingSpec.MessageStatus msgStatus) {
        // Both checks run before any field is assigned, so an invalid argument leaves no
        // half-built request.
        Preconditions.checkHasValue(msgId, "msgId");
        Preconditions.checkNotNull(msgStatus, "msgStatus");
        m_accountId = accountId;
        m_msgId = msgId;
        m_msgStatus = msgStatus;
    }

    @Override
    protected void onComposeBody(XmlSerializer s) throws IOException, XmlComposerException {
        s.startTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "ModifyMessageStatusRequest");
        // The account identifier is written first, then messageID, then status; the child order is
        // fixed here.
        composeAccountIdentifier(s, m_accountId, "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/");
        m_msgIdComposer.compose(s, m_msgId);
        m_msgStatusComposer.compose(s, m_msgStatus);
        s.endTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "ModifyMessageStatusRequest");
    }
}
