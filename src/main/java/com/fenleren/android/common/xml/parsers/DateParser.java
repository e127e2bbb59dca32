/*
 * Parses xsd-style dateTime text. It rewrites the zone suffix into the "GMT+hh:mm" form accepted
 * by the pattern's z, then parses under a lock because the formatter is static and shared. parse
 * reads the element's trimmed text and turns a ParseException into an XmlPullParserException
 * naming the tag.
 */
package com.fenleren.android.common.xml.parsers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DateParser implements SimpleTypeParser<Date>
{
    private static final SimpleDateFormat isoDateFormat = 
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");

    public static Date parseDate(String data) throws ParseException
    {
        Date decoded;
        
        if (data.endsWith("Z"))
        {
            // A trailing "Z" is rewritten as a zero GMT offset, e.g. "T10:00:00.000Z" becomes
            // "T10:00:00.000GMT-00:00".
            data = data.substring(0, data.length() - 1).concat("GMT-00:00");
        }
        else
        {
            // Assumes the last six chars are "+hh:mm". Text shorter than six chars throws
            // ParseException.
            if (data.length() < 6)
            {
                throw new ParseException("Unparseable date: \"" + data + "\"", 0);
            }
            // For example, "T10:00:00.000+02:00" becomes "T10:00:00.000GMT+02:00".
            data = data.substring(0, data.length() - 6)
                    .concat("GMT")
                    .concat(data.substring(data.length() - 6, data.length()));
        }
        
        synchronized (isoDateFormat)
        {
            decoded = isoDateFormat.parse(data);
        }
        return decoded;
    }

    @Override
    public Date parse(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
        // On enter - parser should be at element's START tag
        String tag = xpp.getName();
        // nextText leaves the parser on this element's END_TAG, which is where AutoParser expects
        // a child parser to stop.
        String data = xpp.nextText().trim();                // next text GOES TO END OF THIS ELEMENT
        
        try
        {
            Date date = parseDate(data);
            return date;
        }
        catch (ParseException e)
        {
            String err = String.format("Element %s was expected to have a xsd schema date.But string \"%s\" does not represent a valid date.", tag, data);
            throw new XmlPullParserException(err, xpp, e);
        }
    }
}
