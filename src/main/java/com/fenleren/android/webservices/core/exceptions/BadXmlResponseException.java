/*
 * Subtype of BadResponseException that adds no state or behaviour. Its constructors forward the
 * message and cause unchanged, so callers can catch it on its own.
 */
package com.fenleren.android.webservices.core.exceptions;

public class BadXmlResponseException extends BadResponseException
{
    private static final long serialVersionUID = 1L;

    public BadXmlResponseException(String message)
    {
        super(message);
    }

    public BadXmlResponseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public BadXmlResponseException(Throwable cause)
    {
        super(cause);
    }
}
