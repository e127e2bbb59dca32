/*
 * Runs the settings screens reached from the list's Settings menu, with two StandIn rules so one
 * test can point the account at a second server. Each test signs in, launches and settles the
 * list, changes one setting, then checks its effect on the list, on which preferences are shown,
 * on the message content manager, or on deleting.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceActivity;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.services.exceptions.MessageContentOperationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screens, from the list's Settings menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public StandIn standIn = new StandIn();
	/**
	 * A second, separate server, used only as the new endpoint in the account-change test.
	 */
	@Rule
	public StandIn otherServer = new StandIn();

	@Test
	public void changingTheAccountResyncsTheListFromTheNewMailbox() {
		// Empties the 5550000 mailbox on standIn so that after the switch Fay Demo can only come
		// from otherServer; a missing directory makes listFiles return null and the loop throw.
		for (File file : standIn.mailbox("5550000").listFiles()) {
			file.delete();
		}
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		Screens.settle(2000);
		assertTrue(Screens.text(list).contains("Bob Sample"));

		Screens.menu(R.id.menu_setting);
		Screens.tapPreference(list.getString(R.string.preferences_account_key));
		// Endpoint, number and PIN all change; two Backs leave the settings and the settle lets
		// the resync from the new mailbox run.
		Screens.enter(PreferenceNames.ServerEndpoint, otherServer.endpoint());
		Screens.enter(PreferenceNames.Pdn, "5550000");
		Screens.enter(PreferenceNames.Pin, "0000");
		Screens.back();
		Screens.back();
		Screens.settle(2000);

		String shown = Screens.text(list);
		assertTrue(shown.contains("Fay Demo"));
		assertFalse(shown.contains("Bob Sample"));
	}

	@Test
	public void withoutTcpPushTheSyncFrequencyIsShown() throws IOException {
		// Appended before sign-in so the first sync already sees tcpPushSupported=false, the case
		// in which the sync frequency preference is shown.
		Files.write(new File(standIn.mailbox("5551234"), "mailbox.properties").toPath(), "tcpPushSupported=false\n".getBytes(), StandardOpenOption.APPEND);
		standIn.signIn("5551234", "1234");
		Screens.launch();
		Screens.settle(2000);
		PreferenceActivity settings = (PreferenceActivity) Screens.menu(R.id.menu_setting);

		assertNotNull(settings.findPreference(PreferenceNames.SyncFrequency));
	}

	@Test
	public void clearingThePinLeavesTheAppRunning() {
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		Screens.settle(2000);
		Screens.menu(R.id.menu_setting);
		Screens.tapPreference(list.getString(R.string.preferences_account_key));
		// An empty PIN must leave the settings open, and the message content manager then refuses
		// to delete with the not-initialized error.
		Screens.enter(PreferenceNames.Pin, "");
		Screens.settle(500);

		assertTrue(Screens.back() instanceof SettingsActivity);
		MessageContentOperationException notSetUp = assertThrows(MessageContentOperationException.class,
				() -> VvmApplication.getMessageContentManager().deleteMessage(list, "vm-1"));
		assertEquals(list.getString(R.string.error_service_not_initialized), notSetUp.getMessage());
	}

	@Test
	public void withoutAskBeforeDeletingADeleteNeedsNoConfirmation() {
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		Screens.settle(2000);
		Screens.menu(R.id.menu_setting);
		// Asking starts on, so one tap turns it off before the delete below.
		Screens.tapPreference(PreferenceNames.AskBeforeDelete);
		Screens.back();

		Screens.tap("vm-1");
		Screens.click(R.id.delete_button);
		Screens.settle(500);

		// No dialog was shown at all, and the server file is still gone.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(standIn.mailbox("5551234"), "vm-1.wav").exists());
	}
}
