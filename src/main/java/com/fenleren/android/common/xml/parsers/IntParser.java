/*
 * Reads an element's trimmed text as a decimal int with Integer.parseInt. Text that is not a
 * number, or is out of int range, becomes an XmlPullParserException naming the tag.
 */
package com.fenleren.android.common.xml.parsers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IntParser implements SimpleTypeParser<Integer>
{
    @Override
    public Integer parse(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
        String tag = xpp.getName();
        String data = xpp.nextText().trim();
        
        try
        {
            // For example, " 42 " gives 42, while "2147483648" fails as too large for an int.
            return Integer.parseInt(data);
        }
        catch (NumberFormatException e)
        {
            String err = String.format("Element %s is expected to containt intger value. But it contained \"%s\", which is not integer.", tag, data);
            throw new XmlPullParserException(err, xpp, e);
        }
    }
}
