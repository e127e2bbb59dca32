/*
 * Thrown by SoapConnector when the HTTP status is neither 200 nor 500, with the status line's
 * reason phrase as its message. It adds nothing to BadResponseException.
 */
package com.fenleren.android.webservices.core.exceptions;

public class NonSoapResponseException extends BadResponseException
{
    private static final long serialVersionUID = 1L;

    public NonSoapResponseException(String message)
    {
        super(message);
    }

    public NonSoapResponseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NonSoapResponseException(Throwable cause)
    {
        super(cause);
    }
}
