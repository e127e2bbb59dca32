package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.webservices.conferencing.entities.Participant;

/**
 * Parses a Participant collection. Assumes to have one 'participant'
 * element per collection item.
 */
public class ParticipantCollectionParser extends CollectionParser<Participant>{
    public ParticipantCollectionParser() {
        // Each 'participant' element in the conferencing types namespace becomes one item, parsed
        // by the ParticipantParser created here.
        super(Participant.class, "http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "participant",
                new ParticipantParser());
    }
}
