package com.fenleren.android.common.xml.parsers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The root of all parsers.
 */
public interface TypeParser<T>
{
    /**
     * On enter the parser is at the element's START_TAG; on exit it is at the matching END_TAG.
     */
    T parse(XmlPullParser xpp) throws IOException, XmlPullParserException;
}
