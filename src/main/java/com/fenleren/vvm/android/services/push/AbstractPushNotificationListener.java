/*
 * Gives every PushNotificationListener callback an empty body, so a subclass such as the state
 * broadcaster overrides only the events it needs. Every lifecycle and state callback does nothing,
 * and onPartialSync returns false. The class is not declared abstract, so it can also be created
 * directly as a listener that ignores all events.
 */
package com.fenleren.vvm.android.services.push;

import com.fenleren.vvm.android.services.push.PushNotificationThread.PushNotificationState;

public class AbstractPushNotificationListener implements PushNotificationListener
{
	@Override
	public void onThreadStarted(final PushNotificationThread source)
	{
		// Do nothing.
	}

	@Override
	public void onThreadFinished(final PushNotificationThread source)
	{
		// Do nothing.
	}

	@Override
	public void onThreadInterrupted(final PushNotificationThread source)
	{
		// Do nothing.
	}

	@Override
	public void onStateChanged(
			final PushNotificationThread source,
			final PushNotificationState oldState,
			final PushNotificationState newState)
	{
		// Do nothing.
	}

	@Override
	public void onIdle(final PushNotificationThread source, final PushNotificationState oldState)
	{
	}

	@Override
	public void onWaitingForConnectivity(final PushNotificationThread source,
			final PushNotificationState oldState)
	{
	}

	@Override
	public void onSubscribing(final PushNotificationThread source,
			final PushNotificationState oldState)
	{
	}

	@Override
	public void onWaitingForNotification(
			final PushNotificationThread source,
			final PushNotificationState oldState)
	{
	}

	@Override
	public void onProcessingNotification(
			final PushNotificationThread source,
			final PushNotificationState oldState)
	{
	}

	@Override
	public void onCancelling(final PushNotificationThread source, final PushNotificationState oldState)
	{
	}

	@Override
	public void onError(final PushNotificationThread source, final PushNotificationState oldState,
			final Throwable error)
	{
	}

	/**
	 * Unlike the other callbacks, the data-read hooks get no source thread, only the state passed
	 * as oldState.
	 */
	@Override
	public void onBeforeDataRead(final PushNotificationState oldState)
	{
	}

	@Override
	public void onAfterDataRead(final PushNotificationState oldState)
	{
	}

	@Override
	public void onFullSync(final PushNotificationThread source)
	{
	}

	@Override
	public boolean onPartialSync(
			final PushNotificationThread source,
			final int entityType,
			final byte[] entityId,
			final int operationId)
	{
		// Default answer for every partial sync; a subclass that handles partial syncs overrides
		// this to give its own result.
		return false;
	}
}
