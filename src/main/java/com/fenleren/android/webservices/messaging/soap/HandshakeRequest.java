/*
 * Composes the body of an authenticated SOAP handshake request: a HandshakeMessageRequest element
 * in the messaging types namespace that wraps the client info, written as "client-info" by
 * ClientInfoComposer.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.messaging.entities.ClientInfo;
import com.fenleren.android.webservices.messaging.xml.ClientInfoComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class HandshakeRequest extends AuthSoapRequestComposer {
    /**
     * Writes the ClientInfo fields inside a client-info element in the messaging types namespace.
     */
    final ClientInfoComposer m_clientInfoComposer = new ClientInfoComposer(
            "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
            "client-info");
    ClientInfo m_clientInfo = null;

    /**
     * A null client info is rejected here, so onComposeBody always has a value to compose.
     */
    public HandshakeRequest(ClientInfo clientInfo) {
        Preconditions.checkNotNull(clientInfo, "clientInfo");

        m_clientInfo = clientInfo;
    }

    @Override
    protected void onComposeBody(XmlSerializer s) throws IOException, XmlComposerException {
        s.startTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "HandshakeMessageRequest");
        m_clientInfoComposer.compose(s, m_clientInfo);
        s.endTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "HandshakeMessageRequest");
    }
}
