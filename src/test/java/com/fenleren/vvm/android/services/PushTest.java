package com.fenleren.vvm.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;

import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.ixroto.vvm.ixroto.BrandedBackgroundService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The service that the message list starts subscribes to the stand-in's TCP push server with
 * the address and token of the handshake; a message dropped into the mailbox's folder makes the
 * server signal it, and the app syncs the message in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Rule
	public StandIn standIn = new StandIn();
	Syncs syncs;

	/** Signs in, opens the list and waits until the service that it starts has subscribed. */
	ServiceController<? extends Service> subscribed() throws Exception {
		standIn.signIn("5551234", "1234");
		syncs = new Syncs();
		Screens.launch();
		ServiceController<? extends Service> service = Screens.runService(Screens.startedService(BrandedBackgroundService.class.getName()));
		syncs.awaitSubscribed();
		syncs.quiet();
		return service;
	}

	@Test
	public void aMessageDroppedOnTheServerIsPushedToTheApp() throws Exception {
		ServiceController<? extends Service> service = subscribed();
		assertFalse(Syncs.local().contains("vm-4"));

		File mailbox = standIn.mailbox("5551234");
		Files.write(new File(mailbox, "vm-4.properties").toPath(), "senderName=Dora Push\nstatus=UNREAD\n".getBytes("UTF-8"));
		Files.copy(new File(mailbox, "vm-1.wav").toPath(), new File(mailbox, "vm-4.wav").toPath());
		long end = System.currentTimeMillis() + 10000;
		while (!Syncs.local().contains("vm-4") && System.currentTimeMillis() < end) {
			Screens.settle(100);
		}
		assertTrue(Syncs.local().contains("vm-4"));

		syncs.quiet();
		service.destroy();
	}

	@Test
	public void aConnectionClosedByTheServerEndsInError() throws Exception {
		ServiceController<? extends Service> service = subscribed();

		standIn.server.stop();
		long end = System.currentTimeMillis() + 10000;
		while (!"ERROR".equals(Syncs.pushState()) && System.currentTimeMillis() < end) {
			Screens.settle(100);
		}
		assertEquals("ERROR", Syncs.pushState());
		service.destroy();
	}
}
