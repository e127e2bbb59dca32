/*
 * Opens the intro page and follows its two side choices. One leads through the trial-program list
 * to the settings page, and the test checks the endpoint stored in preferences. The other is the
 * more-info button, which must send a VIEW intent for the URL in the resources. The StandIn rule
 * serves the list on the port that the resource URL names.
 */
package com.fenleren.vvm.android.activities.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The choices of the wizard's intro page other than the setup itself and the demo: the
 * trial-program list, read from the stand-in at the URL that R.string.wizard_trial_program_list_url
 * names, and the more-info link.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroChoicesTest {
	@Rule
	public StandIn standIn = new StandIn(8080);

	@Test
	public void theChosenTrialProgramsServerIsStored() {
		Screens.launch();
		Activity trials = Screens.click(R.id.wizard_intro_have_account_btn);
		Screens.settle(1000);
		ListView list = (ListView) trials.findViewById(R.id.trial_program_list);
		// The server lists two programs; the one at position 1 is the demo mailbox.
		assertEquals(2, list.getCount());
		assertEquals("Stand-in demo mailbox", list.getItemAtPosition(1).toString());

		// performItemClick needs a row view, so the adapter builds one for position 1 before the
		// click.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
		Activity settings = Screens.click(R.id.next_button);

		assertTrue(settings instanceof WizardSettingActivity);
		// Choosing entry 1 stores the rule's endpoint with vvm-demo/ appended. SetupWizardTest
		// checks that the default choice stores the bare endpoint.
		assertEquals(standIn.endpoint() + "vvm-demo/", PreferenceManager.getDefaultSharedPreferences(settings)
				.getString(settings.getString(R.string.preferences_endpoint_key), null));
	}

	@Test
	public void moreInfoOpensTheLinkInTheBrowser() {
		Activity intro = Screens.launch();
		intro.findViewById(R.id.wizard_intro_more_info_btn).performClick();

		// The browser intent is read from the application's shadow, where the click records it.
		Intent browse = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(intro.getString(R.string.wizard_intro_more_info_url), browse.getDataString());
	}
}
