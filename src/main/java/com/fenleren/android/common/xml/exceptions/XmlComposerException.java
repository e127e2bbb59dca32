/*
 * Checked exception raised while composing XML, for example for a missing required value or an
 * offset that cannot be formatted. It only forwards message and cause to Exception.
 */
package com.fenleren.android.common.xml.exceptions;

public class XmlComposerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public XmlComposerException(String message)
    {
        super(message);
    }

    public XmlComposerException(String message, Throwable ex)
    {
        super(message, ex);
    }

    public XmlComposerException(Throwable ex)
    {
        super(ex);
    }
}
