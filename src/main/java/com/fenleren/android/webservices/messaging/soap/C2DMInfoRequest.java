/*
 * Builds the authenticated SOAP body that sends one C2DMInfo entity to the messaging service. The
 * constructor takes and checks the entity, and onComposeBody, called by the
 * AuthSoapRequestComposer base, wraps it in a C2DMInfoRequest element in the messaging types
 * namespace.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.messaging.entities.C2DMInfo;
import com.fenleren.android.webservices.messaging.xml.C2DMInfoComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class C2DMInfoRequest extends AuthSoapRequestComposer {

	final C2DMInfoComposer m_c2dmInfoComposer = new C2DMInfoComposer(
			"http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "c2dm-info");
	C2DMInfo m_c2dmInfo = null;

	public C2DMInfoRequest(C2DMInfo c2dmInfo) {
		// Rejecting null here lets onComposeBody hand m_c2dmInfo to the composer without a check
		// of its own.
		Preconditions.checkNotNull(c2dmInfo, "C2DMInfo");

		m_c2dmInfo = c2dmInfo;
	}

	@Override
	protected void onComposeBody(XmlSerializer serializer) throws IOException,
		XmlComposerException {

		serializer.startTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "C2DMInfoRequest");

		m_c2dmInfoComposer.compose(serializer, m_c2dmInfo);

		serializer.endTag("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "C2DMInfoRequest");
	}
}
