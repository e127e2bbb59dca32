/*
 * Turns C2DM on in the mailbox's server settings, then signs in and opens the list. The test plays
 * the C2DM side with broadcasts. It checks the sender in the REGISTER intent and answers with a
 * REGISTRATION carrying an id. The server must then have stored that id and enabled C2DM. A
 * message written into the mailbox folder must be synced in after a bare RECEIVE broadcast.
 */
package com.fenleren.vvm.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PropsFile;

/**
 * For a mailbox whose server offers C2DM, the list asks Google for a registration, tells the
 * server the id through its c2dmSettings call, and syncs when a push arrives. The test plays
 * Google's part only: it answers REGISTER with REGISTRATION and delivers RECEIVE.
 */
@RunWith(RobolectricTestRunner.class)
public class C2DMTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void registersWithTheServerAndSyncsOnAPush() throws Exception {
		File mailbox = standIn.mailbox("5551234");
		// The settings are saved before sign-in, so the server already offers C2DM when the list
		// first contacts it.
		PropsFile settings = new PropsFile(new File(mailbox, "mailbox.properties"));
		settings.set("c2dmSupported", "true");
		settings.set("c2dmAccountId", "vvm-sender");
		settings.save();
		standIn.signIn("5551234", "1234");
		Syncs syncs = new Syncs();
		Screens.launch();
		// Registration is expected once the first sync has finished and the looper has run another
		// 300 ms.
		syncs.await(1);
		Screens.settle(300);

		Intent register = Screens.startedService("com.google.android.c2dm.intent.REGISTER");
		assertNotNull(register);
		// The sender extra must equal the c2dmAccountId set above.
		assertEquals("vvm-sender", register.getStringExtra("sender"));
		String pkg = Screens.app().getPackageName();
		// Both broadcasts carry the app's package name as their category.
		Screens.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(pkg)
				.putExtra("registration_id", "reg-5551234"));
		Screens.settle(1000);
		// The properties file is read anew, so the values are the ones the server wrote after the
		// app's c2dmSettings call.
		assertEquals("reg-5551234", new PropsFile(settings.getFile()).get("c2dmRegistrationId", null));
		assertEquals("true", new PropsFile(settings.getFile()).get("c2dmEnabled", null));

		// A message on the server is a properties file plus a wav; vm-1's audio serves as the new
		// message's audio.
		Files.write(new File(mailbox, "vm-4.properties").toPath(), "senderName=Dora Push\nstatus=UNREAD\n".getBytes("UTF-8"));
		Files.copy(new File(mailbox, "vm-1.wav").toPath(), new File(mailbox, "vm-4.wav").toPath());
		assertFalse(Syncs.local().contains("vm-4"));
		int done = syncs.finished();
		// RECEIVE carries no message data, so vm-4 can only arrive through the sync it triggers.
		Screens.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(pkg));
		syncs.await(done + 1);
		assertTrue(Syncs.local().contains("vm-4"));
	}
}
