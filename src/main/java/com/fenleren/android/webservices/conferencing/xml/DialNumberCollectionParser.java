/*
 * Parses a list of dial numbers by giving the CollectionParser base the String item type, the
 * conferencing types namespace, the item element name "dialNumber" and a StringParser.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.common.xml.parsers.StringParser;

public class DialNumberCollectionParser
    extends CollectionParser<String>
{
    public DialNumberCollectionParser()
    {
        super( String.class,
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "dialNumber",
            new StringParser() );
    }
}
