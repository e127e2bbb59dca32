/*
 * Response parser for greetings calls whose reply carries no data to read. All three parse hooks
 * are empty, so nothing from the header, body or other parts is stored. getResult always returns
 * null.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GreetingsVoidResponse 
        extends SoapResponsePullParser<Object>
{
    @Override
    public Object getResult()
    {
        // Null is the only result, so callers must not expect a value from this response.
        return null;
    }

    @Override
    protected void onParseHeader(XmlPullParser parser)
            throws XmlPullParserException, IOException, WebServiceException
    {
    }

    @Override
    protected void onParseBody(XmlPullParser parser)
            throws XmlPullParserException, IOException, WebServiceException
    {
    }

    @Override
    protected void onParseOther(XmlPullParser parser)
            throws XmlPullParserException, IOException, WebServiceException
    {
    }
}
