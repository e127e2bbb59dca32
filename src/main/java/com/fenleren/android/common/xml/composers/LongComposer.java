/*
 * Writes a Long as one element holding its decimal text, e.g. 9000000000 becomes "9000000000".
 * Null is handled earlier by TypeComposer.compose: it is dropped when optional and rejected when
 * required.
 */
package com.fenleren.android.common.xml.composers;

import com.fenleren.android.common.xml.exceptions.XmlComposerException;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class LongComposer extends SimpleTypeComposer<Long>
{
    public LongComposer(String nameSpace, String tagName)
    {
        this(nameSpace, tagName, false);
    }
    
    public LongComposer(String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
    }
    
    @Override
    protected void onCompose(XmlSerializer composer, Long toCompose) throws IOException, XmlComposerException
    {
        composeSimple(composer, Long.toString(toCompose));
    }
}
