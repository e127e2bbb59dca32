/*
 * Parses conference announcement mode values by handing the
 * ConferencingSpec.ConferenceAnnouncementMode enum class to the generic EnumParser base.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.conferencing.ConferencingSpec;

public class ConferenceAnnouncementModeParser
    extends EnumParser<ConferencingSpec.ConferenceAnnouncementMode>
{
    public ConferenceAnnouncementModeParser()
    {
        super(ConferencingSpec.ConferenceAnnouncementMode.class);
    }
}
