/*
 * Server-side exception for a response that can't be used. SoapConnector throws it around a
 * ClientProtocolException, and two narrower subtypes add nothing beyond it.
 */
package com.fenleren.android.webservices.core.exceptions;

public class BadResponseException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public BadResponseException(String message)
    {
        super(message);
    }

    public BadResponseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public BadResponseException(Throwable cause)
    {
        super(cause);
    }
}
