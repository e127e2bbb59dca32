/*
 * Parses a SOAP response that carries no result: the header, body and other hooks of
 * SoapResponsePullParser are overridden with empty bodies, and getResult returns null.
 */
package com.fenleren.android.webservices.password.soap;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PasswordVoidResponse extends SoapResponsePullParser<Object> {

    @Override
    public Object getResult() {
        // Null is returned whatever was parsed, so callers using this type receive no data from
        // the response.
        return null;
    }

    @Override
    protected void onParseHeader(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException {
    }

    @Override
    protected void onParseBody(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException {
    }

    @Override
    protected void onParseOther(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException {
    }
}
