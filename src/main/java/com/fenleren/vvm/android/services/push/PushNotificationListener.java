/*
 * Callback contract for watching a PushNotificationThread. It covers thread start, finish and
 * interrupt, each state change with its old and new state, one hook per state, errors, hooks
 * before and after a data read, and full or partial sync notices. Per-state hooks receive the
 * previous state as oldState.
 */
package com.fenleren.vvm.android.services.push;

import com.fenleren.vvm.android.services.push.PushNotificationThread.PushNotificationState;

public interface PushNotificationListener
{
	void onThreadStarted(PushNotificationThread source);

	void onThreadFinished(PushNotificationThread source);

	void onThreadInterrupted(PushNotificationThread source);

	void onStateChanged(
			PushNotificationThread source,
			PushNotificationState oldState,
			PushNotificationState newState);

	void onIdle(PushNotificationThread source, PushNotificationState oldState);

	void onWaitingForConnectivity(PushNotificationThread source, PushNotificationState oldState);

	void onSubscribing(PushNotificationThread source, PushNotificationState oldState);

	void onWaitingForNotification(PushNotificationThread source, PushNotificationState oldState);

	void onProcessingNotification(PushNotificationThread source, PushNotificationState oldState);

	void onCancelling(PushNotificationThread source, PushNotificationState oldState);

	void onError(PushNotificationThread source, PushNotificationState oldState, Throwable error);

	void onBeforeDataRead(PushNotificationState oldState);

	void onAfterDataRead(PushNotificationState oldState);

	void onFullSync(PushNotificationThread source);

	/**
	 * Reports a partial sync of one entity by type, byte ID and operation code; the boolean answer
	 * is returned to the caller.
	 */
	boolean onPartialSync(
			PushNotificationThread source,
			int entityType,
			byte[] entityId,
			int operationId);
}
