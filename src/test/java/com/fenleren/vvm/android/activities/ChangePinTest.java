package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.activities.dialogs.ErrorDialog;
import com.fenleren.vvm.android.misc.PreferenceNames;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Mailbox;

/**
 * Changing the PIN through the stand-in server from Settings > Account (the wizard's step is
 * in WizardStepsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePinTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * The list, synced (which tells the app that the server manages PINs), then Settings > Account >
	 * Change PIN, with the current PIN typed in.
	 */
	Activity openChangePin() {
		standIn.signIn("5551234", "1234");
		Screens.launch();
		Screens.settle(2000);
		Screens.menu(R.id.menu_setting);
		Screens.choose(R.string.preferences_account_key);
		Activity change = Screens.choose(R.string.preferences_change_password_key);
		// Confirms that the key opens the change screen before its fields are filled.
		assertTrue(change instanceof ChangePasswordSettingsActivity);
		((EditText) change.findViewById(R.id.old_password)).setText("1234");
		return change;
	}

	/** Types the new PIN twice and presses Change. */
	static void enterPins(Activity screen, String newPin) {
		((EditText) screen.findViewById(R.id.new_password)).setText(newPin);
		((EditText) screen.findViewById(R.id.new_password2)).setText(newPin);
		// Presses Change, then waits for the server round trip before the caller checks the
		// result.
		Screens.click(R.id.next_button);
		Screens.settle(1500);
	}

	String serverPin() throws IOException {
		return Mailbox.open(standIn.data, "5551234").getPin();
	}

	String storedPin() {
		// Returns null when no PIN is stored in the preferences.
		return PreferenceManager.getDefaultSharedPreferences(Screens.app()).getString(PreferenceNames.Pin, null);
	}

	@Test
	public void changedFromAccountSettings() throws IOException {
		enterPins(openChangePin(), "5678");

		assertTrue(Screens.follow() instanceof AccountSettingsActivity);
		assertEquals("5678", serverPin());
		assertEquals("5678", storedPin());
	}

	@Test
	public void aPinThePolicyRefusesShowsItsMessage() throws IOException {
		enterPins(openChangePin(), "12");

		assertTrue(Screens.follow() instanceof ChangePasswordSettingsActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ErrorDialog);
		assertTrue(dialog.isShowing());
		assertEquals("The PIN must be 4 to 8 digits.", ((TextView) dialog.findViewById(R.id.error_text)).getText().toString());
		// Both PINs still equal the one used at sign-in, which shows that a refused change wrote
		// nothing on either side.
		assertEquals("1234", serverPin());
		assertEquals("1234", storedPin());
	}
}
