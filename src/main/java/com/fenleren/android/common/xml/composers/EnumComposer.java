/*
 * Writes an enum constant as one element whose text is its declared name from name(), not
 * toString(). That is the form EnumParser reads back with Enum.valueOf.
 */
package com.fenleren.android.common.xml.composers;

import com.fenleren.android.common.xml.exceptions.XmlComposerException;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class EnumComposer<T extends Enum<T>> extends SimpleTypeComposer<T>
{
    public EnumComposer(String nameSpace, String tagName)
    {
        this(nameSpace, tagName, false);
    }
    
    public EnumComposer(String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
    }
    
    @Override
    protected void onCompose(XmlSerializer composer, T toCompose) throws IOException, XmlComposerException
    {
        composeSimple(composer, toCompose.name());
    }

}
