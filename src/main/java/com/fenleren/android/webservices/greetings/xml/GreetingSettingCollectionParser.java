/*
 * Parses a list of greeting settings: each greetingsSettings element in the greetings types
 * namespace is read by a GreetingSettingParser, and CollectionParser is given GreetingSetting as
 * the item type.
 */
package com.fenleren.android.webservices.greetings.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.webservices.greetings.entities.GreetingSetting;

public class GreetingSettingCollectionParser
    extends CollectionParser<GreetingSetting>
{
    public GreetingSettingCollectionParser()
    {
        super(GreetingSetting.class,
                "http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/",
                "greetingsSettings",
                new GreetingSettingParser());
    }
}
