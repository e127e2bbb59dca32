/*
 * Writes a Boolean as one element whose text is "true" or "false", through composeSimple. A null
 * value never reaches onCompose, because TypeComposer.compose handles null first.
 */
package com.fenleren.android.common.xml.composers;

import com.fenleren.android.common.xml.exceptions.XmlComposerException;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class BoolComposer extends SimpleTypeComposer<Boolean>
{
    public BoolComposer(String nameSpace, String tagName)
    {
        this(nameSpace, tagName, false);
    }
    
    public BoolComposer(String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
    }

    @Override
    protected void onCompose(XmlSerializer composer, Boolean toCompose) throws IOException, XmlComposerException
    {
        composeSimple(composer, Boolean.toString(toCompose));
    }
}
