/*
 * Boots the background service through Syncs and reads the status bar through the notification
 * manager's shadow. After the first sync there must be one notification. It reports three unread
 * voicemails and opens BrowseActivity. The test then marks vm-2, vm-3 and fax-1 read on the server
 * and fires the sync alarm. After that sync, no notification may remain, while the messages stay
 * in the list.
 */
package com.fenleren.vvm.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.activities.BrowseActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.PropsFile;

/**
 * After the background service's sync, the status bar shows how many voicemails are unread
 * and opens the list; once none are unread on the server, the next sync takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void showsTheUnreadCountUntilNoneAreUnread() throws Exception {
		standIn.signIn("5551234", "1234");
		Screens.device();
		Syncs syncs = new Syncs();
		// boot() returns once the service has synced, subscribed to push and gone quiet, so the
		// notification already reflects the server's unread count.
		ServiceController<? extends Service> service = syncs.boot();
		ShadowNotificationManager bar = shadowOf((NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE));

		assertEquals(1, bar.size());
		Notification shown = bar.getAllNotifications().get(0);
		assertEquals("New voicemails", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("You have 3 new voicemails", shown.extras.getString(Notification.EXTRA_TEXT));
		// The content intent has to target BrowseActivity by class name.
		assertEquals(BrowseActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		for (String id : new String[] { "vm-2", "vm-3", "fax-1" }) {
			// Only the status in each message's properties file changes; the files stay, so the
			// next sync keeps the messages.
			PropsFile message = new PropsFile(new File(standIn.mailbox("5551234"), id + ".properties"));
			message.set("status", "READ");
			message.save();
		}
		int done = syncs.finished();
		// Sending the alarm's pending intent runs the service's sync without waiting for the real
		// alarm time.
		shadowOf((AlarmManager) Screens.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		syncs.await(done + 1);
		// Any sync still running is let finish before the bar is checked, so a late update cannot
		// bring the notification back.
		syncs.quiet();
		assertEquals(0, bar.size());
		// vm-2 still being local shows that the notification went away because nothing was unread,
		// not because messages were removed.
		assertTrue(Syncs.local().contains("vm-2"));
		service.destroy();
	}
}
