/*
 * Checks the background service against the StandIn server, with Syncs counting finished syncs of
 * the app's message manager. A boot broadcast starts the service, which syncs the mailbox. The
 * test removes a message on the server before each trigger and expects it gone locally after the
 * next sync. The triggers are the alarm, a connectivity change after its delay, and screen-on.
 * After the service is destroyed, its push subscription must be gone and the list must still sync
 * on launch.
 */
package com.fenleren.vvm.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.ixroto.vvm.ixroto.BrandedBackgroundService;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The background service, started at boot, syncs the mailbox on its alarm, on
 * connectivity and on screen-on; the app still syncs once the service has stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
	@Rule
	public StandIn standIn = new StandIn();
	/**
	 * Set by boot() and set back to null when a test destroys the service itself, so stopService()
	 * never destroys it twice.
	 */
	ServiceController<? extends Service> service;
	Syncs syncs;

	@Before
	public void signIn() {
		standIn.signIn("5551234", "1234");
		Screens.device();
		// Syncs registers itself with the message manager, so it is made after sign-in and before
		// boot() to count every sync.
		syncs = new Syncs();
	}

	@After
	public void stopService() {
		if (service != null) {
			// Letting running syncs end before destroy keeps a sync from outliving the service.
			syncs.quiet();
			service.destroy();
		}
	}

	/** The phone boots: BrandedBootReceiver starts the service, which syncs and subscribes to push. */
	void boot() {
		service = syncs.boot();
		assertTrue(service.get() instanceof BrandedBackgroundService);
	}

	@Test
	public void bootStartsTheServiceThatSyncs() {
		boot();
		// The four ids are the mailbox's initial messages. A TreeSet compares them without regard
		// to order.
		assertEquals(new TreeSet<String>(Arrays.asList("fax-1", "vm-1", "vm-2", "vm-3")), Syncs.local());
	}

	@Test
	public void syncsOnItsAlarmOnConnectivityAndOnScreenOn() throws Exception {
		boot();
		// boot() has already run syncs, so later waits count on from this figure rather than from
		// zero.
		int done = syncs.finished();

		ScheduledAlarm alarm = shadowOf((AlarmManager) Screens.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm's pending intent must carry SYNC_ACTION; sending it runs the sync that removes
		// vm-3.
		assertEquals(BackgroundService.SYNC_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		Syncs.removeOnServer(standIn.mailbox("5551234"), "vm-3");
		alarm.operation.send();
		syncs.await(++done);
		assertFalse(Syncs.local().contains("vm-3"));

		Syncs.removeOnServer(standIn.mailbox("5551234"), "vm-2");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Screens.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		// 300 ms after the broadcast vm-2 is still there, which shows that the connectivity sync
		// is delayed. Only after the looper idles for CONNECTIVITY_RESTORATION_SYNC_DELAY does a
		// sync remove it.
		Screens.settle(300);
		assertTrue(Syncs.local().contains("vm-2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BackgroundService.CONNECTIVITY_RESTORATION_SYNC_DELAY));
		syncs.await(++done);
		assertFalse(Syncs.local().contains("vm-2"));

		Syncs.removeOnServer(standIn.mailbox("5551234"), "vm-1");
		// Screen-on syncs at once, with no delay to idle through.
		Screens.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		syncs.await(++done);
		assertFalse(Syncs.local().contains("vm-1"));
	}

	@Test
	public void theListStillSyncsAfterTheServiceStops() {
		boot();
		service.destroy();
		service = null;
		Screens.settle(300);
		// The server's signal count must be 0, meaning destroying the service dropped its push
		// subscription.
		assertEquals("subscribers left", 0, standIn.server.signal("5551234"));
		Syncs.removeOnServer(standIn.mailbox("5551234"), "vm-3");

		int done = syncs.finished();
		Screens.launch();
		// Launching the list must run a sync by itself. vm-3 is gone while vm-2 stays, so that
		// sync removed only what the server removed.
		syncs.await(done + 1);
		assertFalse(Syncs.local().contains("vm-3"));
		assertTrue(Syncs.local().contains("vm-2"));
	}
}
