package com.fenleren.android.webservices.core.exceptions;

/**
 * Anything that arises due to an improper network state or network failure.
 */
public class NetworkException extends ClientException
{
    private static final long serialVersionUID = 1L;

    /**
     * SoapConnector wraps plain IOExceptions from sending or reading the HTTP exchange in this
     * type.
     */
    public NetworkException(String message)
    {
        super(message);
    }

    public NetworkException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NetworkException(Throwable cause)
    {
        super(cause);
    }
}
