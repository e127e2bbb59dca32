/*
 * Base for composers that write one value as XML through an XmlSerializer under a namespace and
 * tag fixed at construction. Callers use compose: it applies the required or optional rule to
 * null, then calls onReset and then the subclass's onCompose. Subclasses write text-only elements
 * with composeSimple, or wrap their own content in startTag and endTag.
 */
package com.fenleren.android.common.xml.composers;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Base class for all XML composers.
 */
public abstract class TypeComposer<T>
{
    private final String m_namespace;
    private final String m_tag;
    private final boolean m_optional;

    public TypeComposer(String namespace, String tag)
    {
        this(namespace, tag, false /* required */);
    }

    public TypeComposer(String namespace, String tag, boolean optional)
    {
        // The namespace is only checked for null, so an empty namespace is allowed. The tag goes
        // through checkHasValue.
        Preconditions.checkNotNull(namespace, "namespace");
        Preconditions.checkHasValue(tag, "tag");

        this.m_namespace = namespace;
        this.m_tag = tag;
        this.m_optional = optional;
    }

    public final void compose(XmlSerializer composer, T toCompose) throws IOException, XmlComposerException
    {
        // A null value writes nothing for an optional element. For a required one it throws
        // XmlComposerException naming namespace:tag, so onCompose never receives null.
        if (toCompose == null)
        {
            if (!m_optional)
            {
                // only throw error for required elements
                String err = String.format("%s:%s element is required, but value was not sepcififed", this.m_namespace, this.m_tag);
                throw new XmlComposerException(err);
            }
            else
            {
                // is optional - ignore
                return;
            }
        }
        
        // onReset runs right before every onCompose, so a subclass holding per-call state can
        // clear it there; the default does nothing.
        onReset();
        onCompose(composer, toCompose);
    }
    
    // override this if in derived class toCompose objects are reused
    protected void onReset()
    {
    
    }

    protected abstract void onCompose(XmlSerializer composer, T toCompose) throws IOException, XmlComposerException;

    protected final void composeSimple(XmlSerializer composer, String value) throws IOException
    {
        composer.startTag(m_namespace, m_tag);
        composer.text(value);
        composer.endTag(m_namespace, m_tag);
    }

    /**
     * Writes a text-only element under an explicit namespace and tag instead of this composer's
     * own, for subclasses that emit their own child elements.
     */
    protected final void composeSimple(XmlSerializer composer, String namespace, String tag, String value) throws IOException
    {
        composer.startTag(namespace, tag);
        composer.text(value);
        composer.endTag(namespace, tag);
    }

 // XmlSerializer api is not sufficiently easy to use, so we have several wrappers around it    
    protected final void startTag(XmlSerializer composer) throws IOException
    {
        // startTag and endTag must be called as a pair around the subclass's content, as
        // Base64Composer and CollectionComposer do.
        composer.startTag(m_namespace, m_tag);
    }
    
    protected final void endTag(XmlSerializer composer) throws IOException
    {
        composer.endTag(m_namespace, m_tag);
    }
    
    public final String getNamespace()
    {
        return this.m_namespace;
    }
    
    public final String getTag()
    {
        return this.m_tag;
    }
}
