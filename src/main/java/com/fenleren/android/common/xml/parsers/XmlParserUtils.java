package com.fenleren.android.common.xml.parsers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils
{
    /**
     * Advances the parser until it stands on an event of the given type. A parser that already
     * stands there is not moved.
     */
    public static void skipTo(XmlPullParser parser, int eventType) throws XmlPullParserException, IOException
    {
        skipTo(parser, eventType, null, null);
    }

    /**
     * Advances the parser until it stands on an event of the given type, name and namespace. A null
     * namespace or name matches any, as in XmlPullParser.require. Reaching the end of the document
     * first fails.
     */
    public static void skipTo(XmlPullParser parser, int eventType, String namespace, String name) throws XmlPullParserException, IOException
    {
        int event = parser.getEventType();
        while (!(event == eventType
                && (namespace == null || namespace.equals(parser.getNamespace()))
                && (name == null || name.equals(parser.getName())))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Reached the end of the document before " + name, parser, null);
            }
            event = parser.next();
        }
    }
}
