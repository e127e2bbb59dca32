/*
 * Parses SOAP responses for messaging calls that return no payload: the header, body and other
 * sections are all ignored, and getResult always returns null.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessagingVoidResponse extends SoapResponsePullParser<Object> {
    @Override
    public Object getResult() {
        // There is no payload, so the result type is Object and the value is always null.
        return null;
    }

    @Override
    protected void onParseBody(XmlPullParser pp) throws XmlPullParserException,
            IOException, WebServiceException {
        // Do nothing
    }

    @Override
    protected void onParseHeader(XmlPullParser pp) throws XmlPullParserException,
            IOException, WebServiceException {
        // Do nothing
    }

    @Override
    protected void onParseOther(XmlPullParser pp) throws XmlPullParserException,
            IOException, WebServiceException {
        // Do nothing
    }
}
