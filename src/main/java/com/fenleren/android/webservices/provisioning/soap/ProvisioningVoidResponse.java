package com.fenleren.android.webservices.provisioning.soap;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a Provisioning web service response that does not return a value.
 * 
 */
public class ProvisioningVoidResponse extends SoapResponsePullParser<Object> {

	/**
	 * The three parse hooks ignore their input because a void operation returns nothing from the
	 * header, the body or other elements.
	 */
	@Override
	protected void onParseHeader(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException {
		// Nothing to do.
	}

	@Override
	protected void onParseBody(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException {
		// Nothing to do.
	}

	@Override
	protected void onParseOther(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException {
		// Nothing to do.
	}

	/**
	 * This is always null. Completing the parse without an exception is the only outcome a caller
	 * can rely on.
	 */
	@Override
	public Object getResult() {
		return null;
	}
}
