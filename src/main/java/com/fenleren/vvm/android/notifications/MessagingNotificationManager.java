package com.fenleren.vvm.android.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.BrowseActivity;
import com.fenleren.vvm.android.misc.Platform;
import com.fenleren.vvm.android.misc.PreferenceNames;

/**
 * Shows the number of unread voicemails as one status-bar notification, which opens the message
 * list when tapped.
 * <p>The count last shown is kept in the preferences; the notification alerts only when the
 * count has grown since.</p>
 */
public class MessagingNotificationManager {

	private static final String TAG = Tags.getTag(MessagingNotificationManager.class);

	private static final int NOTIFICATION_ID = 1;

	private static final String CHANNEL_ID = "unread_voicemail";

	/**
	 * Platform levels of the calls that only newer platforms have.
	 */
	private static final int SDK_NOTIFICATION_CHANNELS = 26;
	private static final int SDK_IMMUTABLE_PENDING_INTENTS = 23;

	public void showOrUpdateNotification(Context ctx, int unreadCount) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		final int lastUnreadCount = preferences.getInt(PreferenceNames.LastNotificationTotalUnread, 0);
		Log.d(TAG, "Showing the notification for " + unreadCount + " unread voicemails");

		final String title;
		final String text;
		if (unreadCount == 1) {
			title = ctx.getString(R.string.unread_voicemail_notification_title_singular);
			text = ctx.getString(R.string.unread_voicemail_notification_singular);
		} else {
			title = ctx.getString(R.string.unread_voicemail_notification_title_plurar);
			text = ctx.getString(R.string.unread_voicemail_notification_plurar, unreadCount);
		}

		final Intent intent = new Intent(ctx, BrowseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final int flags = Platform.getPlatformSdkVersion() >= SDK_IMMUTABLE_PENDING_INTENTS ? PendingIntent.FLAG_IMMUTABLE : 0;
		final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, flags);

		final NotificationManager manager = getNotificationManager(ctx);
		final Notification.Builder builder;
		if (Platform.getPlatformSdkVersion() >= SDK_NOTIFICATION_CHANNELS) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					ctx.getString(R.string.unread_voicemail_notification_title_plurar),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(ctx);
		}
		builder.setSmallIcon(R.drawable.notification)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setNumber(unreadCount)
				.setContentIntent(contentIntent);
		if (unreadCount > lastUnreadCount) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		manager.notify(NOTIFICATION_ID, builder.build());

		preferences.edit().putInt(PreferenceNames.LastNotificationTotalUnread, unreadCount).commit();
	}

	public void hideNotification(Context ctx) {
		Log.d(TAG, "Hiding the notification");
		getNotificationManager(ctx).cancel(NOTIFICATION_ID);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putInt(PreferenceNames.LastNotificationTotalUnread, 0).commit();
	}

	private NotificationManager getNotificationManager(Context ctx) {
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
