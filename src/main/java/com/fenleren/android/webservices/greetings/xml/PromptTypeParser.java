/*
 * Binds EnumParser to GreetingsSpec.PromptType so that prompt type elements parse into that enum
 * without naming the class at each use.
 */
package com.fenleren.android.webservices.greetings.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.greetings.GreetingsSpec;

public class PromptTypeParser
    extends EnumParser<GreetingsSpec.PromptType>
{
    public PromptTypeParser()
    {
        super(GreetingsSpec.PromptType.class);
    }
}
