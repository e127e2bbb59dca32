package com.fenleren.android.common.xml.parsers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All `complex` types of parsers must implement this interface
 */
public interface ComplexTypeParser<T> extends TypeParser<T>
{
    /**
     * Same contract as TypeParser.parse. The interface only marks complex parsers.
     */
    @Override
    T parse(XmlPullParser xpp) throws IOException, XmlPullParserException;
}
