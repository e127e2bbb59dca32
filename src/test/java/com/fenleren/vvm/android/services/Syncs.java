package com.fenleren.vvm.android.services;

import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.entities.Message;
import com.ixroto.vvm.ixroto.BrandedBackgroundService;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.android.controller.ServiceController;

/**
 * Watches the app's own message manager for the services tests: counts the syncs it finishes,
 * lists the messages it keeps, and reads the push state that the service broadcasts.
 */
class Syncs implements MessageContentManagerListener {
	private final AtomicInteger m_started = new AtomicInteger();
	private final AtomicInteger m_finished = new AtomicInteger();

	Syncs() {
		VvmApplication.getMessageContentManager().addListener(this);
	}

	public void handleMessageSyncStarted() {
		m_started.incrementAndGet();
	}

	public void handleMessageSyncProgress(int loadingIndex, int total) {
	}

	public void handleMessageSyncFinished() {
		m_finished.incrementAndGet();
	}

	int finished() {
		return m_finished.get();
	}

	/**
	 * The phone boots: runs the service that BrandedBootReceiver starts, until it has synced and
	 * subscribed to push (which syncs again) and no sync runs.
	 */
	ServiceController<? extends Service> boot() {
		Screens.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Screens.settle(0);
		Intent start = Screens.startedService(BrandedBackgroundService.class.getName());
		assertTrue("service started at boot", start != null);
		ServiceController<? extends Service> service = Screens.runService(start);
		awaitSubscribed();
		quiet();
		return service;
	}

	/** Runs the main looper until that many syncs have finished in all (10 s at most). */
	void await(int count) {
		long end = System.currentTimeMillis() + 10000;
		while (m_finished.get() < count && System.currentTimeMillis() < end) {
			Screens.settle(50);
		}
		assertTrue("syncs finished: " + m_finished.get() + " of " + count, m_finished.get() >= count);
	}

	/** Runs the main looper until no sync has run for 300 ms (10 s at most). */
	void quiet() {
		long end = System.currentTimeMillis() + 10000;
		int before;
		do {
			before = m_started.get();
			Screens.settle(300);
		} while ((before != m_started.get() || m_started.get() != m_finished.get()) && System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the push thread waits for notifications (10 s at most). */
	void awaitSubscribed() {
		long end = System.currentTimeMillis() + 10000;
		while (!"WAITING_FOR_NOTIFICATION".equals(pushState()) && System.currentTimeMillis() < end) {
			Screens.settle(50);
		}
		assertTrue("push state " + pushState(), "WAITING_FOR_NOTIFICATION".equals(pushState()));
	}

	/** The last push state that the service broadcast (sticky), or null. */
	static String pushState() {
		Intent state = Screens.app().registerReceiver(null,
				new IntentFilter(PushNotificationStateBroadcaster.PUSH_NOTIFICATION_STATE_ACTION));
		return state == null ? null : state.getStringExtra(PushNotificationStateBroadcaster.EXTRA_PUSH_NOTIFICATION_STATE);
	}

	/** The ids of the messages in the app's provider. */
	static Set<String> local() {
		Set<String> ids = new TreeSet<String>();
		for (Message message : VvmApplication.getMessageContentManager().loadLocalMessages()) {
			ids.add(message.getId());
		}
		return ids;
	}

	/** Removes a message from the mailbox's folder on the stand-in server. */
	static void removeOnServer(File mailbox, String id) {
		for (File file : mailbox.listFiles()) {
			if (file.getName().startsWith(id + ".")) {
				assertTrue(file.delete());
			}
		}
	}
}
