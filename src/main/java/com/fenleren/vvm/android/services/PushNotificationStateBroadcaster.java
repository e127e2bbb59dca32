/*
 * Reports the push notification thread's state to the rest of the app as sticky broadcasts. As a
 * listener, onStateChanged sends the new state's enum name, plus the text of the thread's error
 * when the new state is ERROR. onPushNotificationDisabled sends the DISABLED marker instead. Both
 * go through sendBroadcast, which builds one intent with the brand-specific action and the state
 * and error extras.
 */
package com.fenleren.vvm.android.services;

import android.content.Context;
import android.content.Intent;

import com.fenleren.vvm.android.application.Brand;
import com.fenleren.vvm.android.services.push.AbstractPushNotificationListener;
import com.fenleren.vvm.android.services.push.PushNotificationThread;

public class PushNotificationStateBroadcaster extends AbstractPushNotificationListener
{
	/**
	 * Prefixed with the current brand's package, so each branded build uses its own action string.
	 */
	public static final String PUSH_NOTIFICATION_STATE_ACTION =
			Brand.getCurrentBrandPackage() + ".push.state";

	public static final String EXTRA_PUSH_NOTIFICATION_STATE = "state";
	public static final String EXTRA_PUSH_NOTIFICATION_ERROR = "error";

	public static final String EXTRA_PUSH_NOTIFICATION_STATE_DISABLED = "DISABLED";

	private Context m_context;

	public PushNotificationStateBroadcaster(final Context ctx)
	{
		m_context = ctx;
	}

	@Override
	public void onStateChanged(final PushNotificationThread source,
							   final PushNotificationThread.PushNotificationState oldState, final PushNotificationThread.PushNotificationState newState)
	{
		// Stays null unless the new state is ERROR and the thread holds an error, so receivers
		// read a null error for every other state.
		String error = null;

		if (PushNotificationThread.PushNotificationState.ERROR.equals(newState))
		{
			final Throwable ex = source.getError();

			if (ex != null)
			{
				error = ex.toString();
			}
		}

		// newState must be non-null here, since its enum name becomes the state extra.
		sendBroadcast(newState.name(), error);
	}

	public void onPushNotificationDisabled()
	{
		sendBroadcast(EXTRA_PUSH_NOTIFICATION_STATE_DISABLED, null);
	}

	private void sendBroadcast(final String state, final String error)
	{
		final Intent intent = new Intent(PUSH_NOTIFICATION_STATE_ACTION);
		intent.putExtra(EXTRA_PUSH_NOTIFICATION_STATE, state);
		intent.putExtra(EXTRA_PUSH_NOTIFICATION_ERROR, error);

		// Sticky, so a receiver registered after the broadcast still gets the last reported state.
		m_context.sendStickyBroadcast(intent);
	}
}
