/*
 * Parses a collection of dialout identifiers by giving the CollectionParser base the
 * DialoutIdentifier item type, the conferencing types namespace, the item element name
 * "dialoutIdentifier" and a DialoutIdentifierParser for items.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.webservices.conferencing.entities.DialoutIdentifier;

public class DialoutIdentifierCollectionParser
    extends CollectionParser<DialoutIdentifier>
{
    public DialoutIdentifierCollectionParser()
    {
        super( DialoutIdentifier.class,
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "dialoutIdentifier",
            new DialoutIdentifierParser() );
    }
}
