package com.fenleren.android.common.xml.parsers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses element text as a String. The text is not trimmed.
 */
public class StringParser implements SimpleTypeParser<String>
{
    @Override
    public String parse(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
        return xpp.nextText();
    }
}
