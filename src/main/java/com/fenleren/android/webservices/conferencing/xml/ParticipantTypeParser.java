/*
 * Maps element text to a ConferencingSpec.ParticipantType constant by handing that enum class to
 * the generic EnumParser.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.conferencing.ConferencingSpec;

public class ParticipantTypeParser extends EnumParser<ConferencingSpec.ParticipantType>{
    public ParticipantTypeParser() {
        super(ConferencingSpec.ParticipantType.class);
    }
}
