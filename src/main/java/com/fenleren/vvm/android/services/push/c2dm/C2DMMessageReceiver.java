package com.fenleren.vvm.android.services.push.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.activities.BrowseActivity;

/**
 * This class receives push messages from C2DM and hands them on to the message list, which then synchronizes the messages.
 */
public class C2DMMessageReceiver extends BroadcastReceiver
{

	private static final String TAG = Tags.getTag(C2DMMessageReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		Log.d(TAG, "Message Receiver called with " + action);
		// Only the receive action is handled; any other action is logged and otherwise ignored.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
		{
			Log.i(TAG, "Received C2DM message, requesting a sync");
			final Intent notification = new Intent(BrowseActivity.C2DM_NOTIFICATION_ACTION);
			// The push stays inside the application.
			notification.setPackage(context.getPackageName());
			context.sendBroadcast(notification);
		}
	}
}
