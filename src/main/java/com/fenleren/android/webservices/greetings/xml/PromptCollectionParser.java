/*
 * Parses a list of prompts: each prompt element in the greetings types namespace is read by a
 * PromptParser and collected as a Prompt item.
 */
package com.fenleren.android.webservices.greetings.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.webservices.greetings.entities.Prompt;

public class PromptCollectionParser
    extends CollectionParser<Prompt>
{
    public PromptCollectionParser()
    {
        super(Prompt.class, "http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "prompt", new PromptParser());
    }
}
