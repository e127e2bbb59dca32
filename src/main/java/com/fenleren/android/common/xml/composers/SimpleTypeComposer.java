/*
 * Base for composers that write a single text-only element through composeSimple. It only forwards
 * constructors; the two-argument form makes the element required.
 */
package com.fenleren.android.common.xml.composers;

public abstract class SimpleTypeComposer<T> extends TypeComposer<T>
{
    public SimpleTypeComposer(String nameSpace, String tagName)
    {
        this(nameSpace, tagName, false);
    }

    public SimpleTypeComposer(String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
    }
}
