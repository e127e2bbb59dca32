/*
 * Checked base exception for web-service failures; ClientException derives from it, and each
 * constructor passes its message and cause straight to Exception.
 */
package com.fenleren.android.webservices.core.exceptions;

public class WebServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WebServiceException(String message)
    {
        super(message);
    }

    public WebServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public WebServiceException(Throwable cause)
    {
        super(cause);
    }
}
