package com.fenleren.android.webservices.core.exceptions;

/**
 * Any server-side exception: the server answered with a fault or with a reply that can't be used.
 * The counterpart of ClientException.
 */
public abstract class ServerException extends WebServiceException
{
    private static final long serialVersionUID = 1L;

    public ServerException(String message)
    {
        super(message);
    }

    public ServerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ServerException(Throwable cause)
    {
        super(cause);
    }
}
