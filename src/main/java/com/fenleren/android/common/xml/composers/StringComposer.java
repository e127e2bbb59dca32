/*
 * Writes a String as the text of one element, passed to the serializer unchanged. A null string is
 * handled by TypeComposer.compose before onCompose runs.
 */
package com.fenleren.android.common.xml.composers;

import com.fenleren.android.common.xml.exceptions.XmlComposerException;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class StringComposer extends SimpleTypeComposer<String>
{
    public StringComposer(String nameSpace, String tagName)
    {
        this(nameSpace, tagName, false);
    }
    
    public StringComposer(String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
    }

    @Override
    protected void onCompose(XmlSerializer composer, String toCompose) throws IOException, XmlComposerException
    {
        composeSimple(composer, toCompose);
    }

}
