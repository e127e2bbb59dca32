/*
 * Base for composers whose output has nested or streamed content, such as collections or Base64
 * text. It adds no behaviour; the two-argument constructor makes the element required.
 */
package com.fenleren.android.common.xml.composers;

public abstract class ComplexTypeComposer<T> extends TypeComposer<T>
{
    public ComplexTypeComposer(String nameSpace, String tagName)
    {
        this(nameSpace, tagName, false);
    }
    
    public ComplexTypeComposer(String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
    }
}
