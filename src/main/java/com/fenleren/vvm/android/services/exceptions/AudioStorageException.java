/*
 * Abstract checked exception base for audio storage failures. Its four constructors pass the
 * message and cause straight to Exception.
 */
package com.fenleren.vvm.android.services.exceptions;

/**
 * Exceptions for audio storage exceptions.
 */
public abstract class AudioStorageException extends Exception
{
	private static final long	serialVersionUID	= 1L;

	public AudioStorageException()
	{
	}

	public AudioStorageException(final String detailMessage)
	{
		super(detailMessage);
	}

	public AudioStorageException(final Throwable throwable)
	{
		super(throwable);
	}

	public AudioStorageException(final String detailMessage, final Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
