package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.webservices.conferencing.entities.DialoutStatus;

/**
 * Parses a Dialout Status collection. Assumes to have one 'dialoutStatus'
 * element per collection item.
 */
public class DialoutStatusCollectionParser extends CollectionParser<DialoutStatus>{
    public DialoutStatusCollectionParser() {
        // Each 'dialoutStatus' element in the conferencing types namespace becomes one item,
        // parsed by the DialoutStatusParser created here.
        super(DialoutStatus.class, "http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "dialoutStatus",
                new DialoutStatusParser());
    }
}
