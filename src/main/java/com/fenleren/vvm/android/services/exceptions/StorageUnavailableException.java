package com.fenleren.vvm.android.services.exceptions;

/** Thrown if storage unavailable */
public class StorageUnavailableException extends AudioStorageException
{
	/**
	 * Declares no constructors, so only the default one exists and instances carry no message or
	 * cause.
	 */
	private static final long	serialVersionUID	= 1L;

}
