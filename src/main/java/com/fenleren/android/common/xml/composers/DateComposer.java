/*
 * Writes a Date as one element holding local date and time, a ".0" fraction and the offset with a
 * colon. For example, 14:05:09 at offset +0200 ends in "T14:05:09.0+02:00". Both formatters are
 * static and shared, so each use is synchronized on that formatter.
 */
package com.fenleren.android.common.xml.composers;

import com.fenleren.android.common.xml.exceptions.XmlComposerException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class DateComposer extends SimpleTypeComposer<Date>
{
    // SimpleDateFormat objects arent thread-safe
    private static final SimpleDateFormat s_tzFormat = new SimpleDateFormat("Z");
    private static final SimpleDateFormat s_dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    
    
    public DateComposer(String nameSpace, String tagName)
    {
        this(nameSpace, tagName, false);
    }
    
    public DateComposer(String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
    }

    @Override
    protected void onCompose(XmlSerializer composer, Date toCompose) throws IOException, XmlComposerException
    {
        String tz;
        // Both formatters use the default time zone, so the written time and the offset describe
        // the same local clock.
        synchronized (s_tzFormat)
        {
            tz = s_tzFormat.format(toCompose);
        }
        
        // The "Z" pattern gives a sign and four digits, such as "+0200". Any other length would
        // make the colon splice below cut in the wrong place, so it fails with
        // XmlComposerException instead.
        if (tz.length() != 5)
        {
            throw new XmlComposerException("Failed to format date. Timezone formatter failed!");
        }
        
        // turn "+hhmm" into "+hh:mm"
        tz = tz.substring(0, 3) + ":" + tz.substring(3);

        
        // Format date

        String dateStr;
        synchronized (s_dateTimeFormat)
        {
            dateStr = s_dateTimeFormat.format(toCompose);
        }

        dateStr = dateStr + ".0" + tz;
        
        composeSimple(composer, dateStr);
    }
}
