/*
 * Walks the first-run wizard from the launcher through the StandIn server. enterMailbox() picks
 * the default trial program, fills in the number and PIN, and returns the screen the check ends
 * on. A wrong PIN must keep the settings page and show an ErrorDialog. The right PIN must lead
 * through the greetings page to the message list, with setup marked done and the endpoint stored.
 */
package com.fenleren.vvm.android.activities.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.activities.BrowseActivity;
import com.fenleren.vvm.android.activities.dialogs.ErrorDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first-run wizard, from the launcher, against the stand-in server on the port that the
 * app's own trial-program list URL names.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	@Rule
	public StandIn standIn = new StandIn(8080);

	/** Intro, the trial program that the server lists as default, then mailbox number and PIN. */
	Activity enterMailbox(String pdn, String pin) {
		Screens.launch();
		Screens.click(R.id.wizard_intro_have_account_btn);
		// One second lets the trial-program list load before Next is pressed; Next then uses the
		// default entry.
		Screens.settle(1000);
		Activity settings = Screens.click(R.id.next_button);
		assertTrue(settings instanceof WizardSettingActivity);
		((EditText) settings.findViewById(R.id.pdn_field)).setText(pdn);
		((EditText) settings.findViewById(R.id.pin_field)).setText(pin);
		Screens.click(R.id.next_button);
		// The PIN is checked against the server, so the looper runs 1.5 s before follow() returns
		// the screen the flow ended on.
		Screens.settle(1500);
		return Screens.follow();
	}

	@Test
	public void wrongPinShowsTheErrorDialog() {
		Activity screen = enterMailbox("5551234", "9999");

		assertTrue(screen instanceof WizardSettingActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog must be the app's ErrorDialog and still be showing; any other dialog,
		// or none, fails.
		assertTrue(dialog instanceof ErrorDialog);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void rightPinReachesTheList() {
		Activity greetings = enterMailbox("5551234", "1234");
		assertTrue(greetings instanceof WizardGreetingsActivity);

		Activity list = Screens.click(R.id.next_button);
		Screens.settle(2000);

		assertTrue(list instanceof BrowseActivity);
		// The flag is read with a false default, so it has to have been written by the time the
		// list opens.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("initialConfigurationDone", false));
		// The default program stores the rule's bare endpoint, not a subpath.
		assertEquals(standIn.endpoint(), PreferenceManager.getDefaultSharedPreferences(list)
				.getString(list.getString(R.string.preferences_endpoint_key), null));
		assertTrue(Screens.text(list).contains("Bob Sample"));
	}
}
