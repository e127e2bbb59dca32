/*
 * Starts at the intro page without signing in and taps Demo. It checks that the list shows the
 * demo mailbox's caller and not a caller from another stub mailbox. In Settings the account entry
 * is disabled. Exit demo returns to the intro page, hides the Demo button and clears the endpoint
 * preference.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.activities.wizard.WizardIntroActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The intro page's Demo button opens the demo mailbox that the demo resources name, on the
 * stand-in at the port that R.string.demo_endpoint names; Settings > Exit demo goes back to setup.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	@Rule
	public StandIn standIn = new StandIn(8080);

	@Test
	public void demoShowsTheDemoCallersAndExitDemoForgetsTheDemoServer() {
		Screens.launch();
		Activity list = Screens.click(R.id.wizard_intro_demo_btn);
		Screens.settle(2000);

		assertTrue(list instanceof BrowseActivity);
		String shown = Screens.text(list);
		// The shown text is passed as the failure message, so a mismatch prints what was on the
		// screen.
		assertTrue(shown, shown.contains("Robin Sample"));
		assertFalse(shown, shown.contains("Evan Demo"));

		PreferenceActivity settings = (PreferenceActivity) Screens.menu(R.id.menu_setting);
		assertFalse(settings.findPreference(settings.getString(R.string.preferences_account_key)).isEnabled());
		Activity intro = Screens.choose(R.string.preferences_exit_demo_key);

		assertTrue(intro instanceof WizardIntroActivity);
		assertEquals(View.GONE, intro.findViewById(R.id.wizard_intro_demo_btn).getVisibility());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(intro);
		// Null here means Exit demo removed the endpoint key; an empty string would fail this
		// assertion.
		assertNull(preferences.getString(intro.getString(R.string.preferences_endpoint_key), null));
	}
}
