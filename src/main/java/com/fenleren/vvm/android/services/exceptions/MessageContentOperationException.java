/*
 * Checked exception for failed message content operations that carries a short message alongside
 * the usual detail message and cause.
 */
package com.fenleren.vvm.android.services.exceptions;

public class MessageContentOperationException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null when the exception is built with the detail-only constructor.
	 */
	private String shortMessage;

	public MessageContentOperationException(final String shortMessage, final String detailMessage,
			final Throwable throwable)
	{
		super(detailMessage, throwable);

		this.shortMessage = shortMessage;
	}

	public MessageContentOperationException(final String shortMessage, final String detailMessage)
	{
		// The cause is left null.
		this(shortMessage, detailMessage, null);
	}

	public MessageContentOperationException(final String detailMessage)
	{
		this(null, detailMessage, null);
	}

	public final String getShortMessage()
	{
		return shortMessage;
	}
}
