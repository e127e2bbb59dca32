/*
 * Base of the client-side branch, with NetworkException among its subtypes. SoapConnector raises
 * that subtype when an IOException occurs during the HTTP exchange.
 */
package com.fenleren.android.webservices.core.exceptions;

/**
 * Any client-side exception.
 */
public class ClientException extends WebServiceException
{
    private static final long serialVersionUID = 1L;

    public ClientException(String message)
    {
        super(message);
    }

    public ClientException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ClientException(Throwable cause)
    {
        super(cause);
    }
}
