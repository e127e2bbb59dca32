/*
 * Writes a collection as one wrapper element with one child per item. Each child is produced by
 * the item composer given at construction, so the wrapper tag and the item tag can differ.
 */
package com.fenleren.android.common.xml.composers;

import com.fenleren.android.common.xml.exceptions.XmlComposerException;

import java.io.IOException;
import java.util.Collection;

import org.xmlpull.v1.XmlSerializer;

public class CollectionComposer<T> extends ComplexTypeComposer<Collection<T>>
{
    final TypeComposer<T> m_itemComposer; // array item composer
     
    public CollectionComposer(TypeComposer<T> genericComposer, String nameSpace, String tagName)
    {
        this(genericComposer, nameSpace, tagName, false);
    }
    
    public CollectionComposer(TypeComposer<T> genericComposer, String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
        // Each item goes through compose rather than onCompose. A null item is therefore skipped
        // when the item composer is optional and throws XmlComposerException when it is required.
        m_itemComposer = genericComposer; // save this, it will be used to compose array
    }

    @Override
    protected void onCompose(XmlSerializer composer, Collection<T> toCompose) throws IOException, XmlComposerException
    {
        // An empty collection still produces the wrapper as an empty element.
        startTag(composer); // array tag
        for (T item : toCompose)
        {
            // compose elements
            m_itemComposer.compose(composer, item);
        }
        endTag(composer);
    }
}
