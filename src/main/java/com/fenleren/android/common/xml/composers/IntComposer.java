/*
 * Writes an Integer as one element holding its decimal text, e.g. -42 becomes "-42". Null is
 * handled earlier by TypeComposer.compose: it is dropped when optional and rejected when required.
 */
package com.fenleren.android.common.xml.composers;

import com.fenleren.android.common.xml.exceptions.XmlComposerException;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IntComposer extends SimpleTypeComposer<Integer>
{
    public IntComposer(String nameSpace, String tagName)
    {
        this(nameSpace, tagName, false);
    }
    
    public IntComposer(String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
    }
    
    @Override
    protected void onCompose(XmlSerializer composer, Integer toCompose) throws IOException, XmlComposerException
    {
        composeSimple(composer, Integer.toString(toCompose));
    }
}
