/*
 * Parses a collection of conferences by giving the CollectionParser base the Conference item type,
 * the conferencing types namespace, the item element name "conference" and a ConferenceParser to
 * use for items.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.webservices.conferencing.entities.Conference;

public class ConferenceCollectionParser extends CollectionParser<Conference> {

    public ConferenceCollectionParser() {
        super( Conference.class,
               "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
               "conference",
               new ConferenceParser() );
    }
}
