/*
 * Turns an element's trimmed text into a constant of the enum class given at construction, matched
 * by exact, case-sensitive name through Enum.valueOf. This reverses EnumComposer. An unknown name
 * becomes an XmlPullParserException naming the tag, the enum type and the text.
 */
package com.fenleren.android.common.xml.parsers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnumParser<T extends Enum<T>> implements SimpleTypeParser<T>
{
    Class<T> m_clazz;
    
    public EnumParser(Class<T> clazz)
    {
        m_clazz = clazz;
    }
    
    @Override
    public T parse(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
        // On enter - parser should be at element's START tag
        String tag = xpp.getName();
        String data = xpp.nextText().trim();
        
        try
        {
            // For example, the text " RED " matches a constant named RED, but "red" does not.
            return Enum.valueOf(m_clazz, data.trim());
        }
        catch (IllegalArgumentException e)
        {
            String err = String.format("Element %s was expected to have a value from enumeration \"%s\" type. "
            + "But string \"%s\" does not represent any of the values from this enum.", tag, m_clazz.getSimpleName(), data);
            throw new XmlPullParserException(err, xpp, e);
        }
    }
}
