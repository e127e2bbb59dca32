/*
 * Reads an element's trimmed text with Boolean.parseBoolean. Only "true", in any letter case,
 * gives true; any other text, including empty text, gives false rather than an error.
 */
package com.fenleren.android.common.xml.parsers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BoolParser implements SimpleTypeParser<Boolean> 
{
    @Override
    public Boolean parse(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
        String data = xpp.nextText();
        return Boolean.parseBoolean(data.trim());
    }
}
