/*
 * Tests the integration screen reached from the list's Settings menu and the call-back path that
 * reads its values. With no receiver able to take the call intent, enabling the checkbox raises a
 * notice. Confirming that notice or pressing back on it leaves both the checkbox and its stored
 * value off. When a receiver is registered on the shadow package manager, enabling the checkbox
 * unlocks the "always use" option, and calling back from a message detail broadcasts a call intent
 * that carries the typed account and display name. Every test starts from briaSettings, which
 * signs in, syncs and opens that screen.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.misc.PreferenceNames;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The Bria settings, from the list's Settings menu, and the call back that reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class BriaSettingsTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Returns the activity opened by tapping the integration entry under Settings. Callers cast it
	 * to PreferenceActivity so they can look up preferences by key.
	 */
	Activity briaSettings() {
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		Screens.settle(2000);
		Screens.menu(R.id.menu_setting);
		return Screens.tapPreference(list.getString(R.string.preferences_bria_integration_key));
	}

	@Test
	public void backOnTheUnavailableNoticeAlsoTurnsItOff() {
		PreferenceActivity screen = (PreferenceActivity) briaSettings();
		Screens.tapPreference(PreferenceNames.EnableBriaIntegration);

		// Nothing is installed to take the call intent, so tapping the checkbox leaves the
		// unavailable notice as the latest alert dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.onBackPressed();
		Screens.follow();

		assertFalse(dialog.isShowing());
		// The default of true makes this assertion fail if the key was never written, so it proves
		// that an explicit false was stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(PreferenceNames.EnableBriaIntegration, true));
		assertFalse(((CheckBoxPreference) screen.findPreference(PreferenceNames.EnableBriaIntegration)).isChecked());
	}

	@Test
	public void enablingWithoutBriaTellsAndTurnsItOff() {
		PreferenceActivity screen = (PreferenceActivity) briaSettings();
		Screens.tapPreference(PreferenceNames.EnableBriaIntegration);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.bria_unavailable), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.follow();

		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(PreferenceNames.EnableBriaIntegration, true));
		assertFalse(((CheckBoxPreference) screen.findPreference(PreferenceNames.EnableBriaIntegration)).isChecked());
		assertFalse(screen.findPreference(PreferenceNames.AlwaysUseBria).isEnabled());
	}

	@Test
	public void theCallBackGoesToBriaWithTheAccountSet() {
		// Registers a package and a receiver whose filter accepts ACTION_BRIA_CALL with tel: data,
		// so the app finds a handler for the call intent and lets the checkbox stay on.
		ComponentName bria = new ComponentName("com.bria.voip", "com.bria.voip.CallReceiver");
		PackageInfo briaPackage = new PackageInfo();
		briaPackage.packageName = bria.getPackageName();
		ShadowPackageManager packages = shadowOf(Screens.app().getPackageManager());
		packages.installPackage(briaPackage);
		packages.addReceiverIfNotPresent(bria);
		IntentFilter call = new IntentFilter(BriaSettingsActivity.ACTION_BRIA_CALL);
		call.addDataScheme("tel");
		packages.addIntentFilterForReceiver(bria, call);

		PreferenceActivity screen = (PreferenceActivity) briaSettings();
		Screens.tapPreference(PreferenceNames.EnableBriaIntegration);
		assertTrue(screen.findPreference(PreferenceNames.AlwaysUseBria).isEnabled());
		Screens.tapPreference(PreferenceNames.AlwaysUseBria);
		Screens.enter(PreferenceNames.BriaAccountNumber, "1001");
		Screens.enter(PreferenceNames.BriaDisplayName, "Ann Office");
		// Two backs leave both settings screens and return to the list, where vm-2 is tapped so
		// its detail's call button can be used.
		Screens.back();
		Screens.back();
		Screens.tap("vm-2");
		Screens.click(R.id.call_button);

		// The call goes out as a broadcast, so the last broadcast intent is the one checked. Its
		// data is the sender's number as a tel: URI, and its extras repeat the values typed above.
		List<Intent> broadcasts = shadowOf(Screens.app()).getBroadcastIntents();
		Intent intent = broadcasts.get(broadcasts.size() - 1);
		assertEquals(BriaSettingsActivity.ACTION_BRIA_CALL, intent.getAction());
		assertEquals("tel:5550187", intent.getDataString());
		assertEquals("1001", intent.getStringExtra("account"));
		assertEquals("Ann Office", intent.getStringExtra("display"));
		assertTrue(intent.getBooleanExtra("dial", false));
	}
}
