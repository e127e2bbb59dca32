/*
 * Parses a collection of conference timers by giving the CollectionParser base the ConferenceTimer
 * item type, the conferencing types namespace, the item element name "conferenceTimer" and a
 * ConferenceTimerParser for items.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.webservices.conferencing.entities.ConferenceTimer;

public class ConferenceTimerCollectionParser
    extends CollectionParser<ConferenceTimer>
{
    public ConferenceTimerCollectionParser()
    {
        super(ConferenceTimer.class,
            "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/",
            "conferenceTimer",
            new ConferenceTimerParser());
    }
}
