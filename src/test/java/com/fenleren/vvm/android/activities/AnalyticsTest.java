/*
 * Signs in, syncs the list, opens and leaves the Manage menu, then taps a Settings checkbox, and
 * compares the tracker's new events with three expected strings. Each string joins a category, the
 * action text, the mailbox number and a trailing 0 with '|'.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Usage events from the list and from Settings reach the analytics tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void syncManageAndSettingsEventsAreTracked() {
		// Events recorded before this test are counted here, so the assertion below compares only
		// the events this run adds.
		int before = GoogleAnalyticsTracker.getTrackedEvents().size();
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		Screens.settle(2000);
		Screens.menu(R.id.menu_manage);
		Screens.back();
		Screens.menu(R.id.menu_setting);
		Screens.tapPreference(PreferenceNames.AutoplayEnabled);

		List<String> events = GoogleAnalyticsTracker.getTrackedEvents();
		// The first event reports four messages, which is the inbox count that the copied stub
		// data gives mailbox 5551234 after its sync.
		assertEquals(Arrays.asList(
				"Inbox List Event|Total messages in inbox : 4|5551234|0",
				"Inbox List Event|" + list.getString(R.string.multiselect_used) + "|5551234|0",
				"Setting Related Event|" + list.getString(R.string.autoplay_on_off) + "|5551234|0"),
				events.subList(before, events.size()));
	}
}
