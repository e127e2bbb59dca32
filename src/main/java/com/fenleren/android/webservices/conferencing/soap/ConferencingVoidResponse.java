package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This is the parser for the response to any method of the
 * ConferencingServer that returns nothing more than the default success
 * status.  There is no need to have one of these for each of the operations
 * defined on the conferencing server that does not return anything.
 * 
 */
public class ConferencingVoidResponse
       extends SoapResponsePullParser<Object>
{

    /**
     * Always null, because this response carries nothing beyond the success status. Callers should
     * ignore the value.
     */
    @Override
    public Object getResult()
    {
        return null;
    }

    /**
     * All three hooks are empty, so nothing in the header, body or other sections is read or kept.
     * One instance can therefore serve any operation that returns no value.
     */
    @Override
    protected void onParseHeader(XmlPullParser parser)
                    throws XmlPullParserException, IOException,
                    WebServiceException
    {
    }

    @Override
    protected void onParseBody(XmlPullParser parser)
                    throws XmlPullParserException, IOException,
                    WebServiceException
    {
    }

    @Override
    protected void onParseOther(XmlPullParser parser)
                    throws XmlPullParserException, IOException,
                    WebServiceException
    {
    }
}
