/*
 * Drives ManagePreferencesActivity, reached through Settings > All preferences, and checks each
 * edit in the default SharedPreferences. Summaries show a value's type, text typed for an existing
 * key is stored as that key's type, clear mode removes a tapped entry, and a new preference is
 * made by entering a name and then picking a type from a list.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.activities.test.ManagePreferencesActivity;
import com.fenleren.vvm.android.misc.PreferenceNames;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The test console's preference editor, from Settings > All preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class TestConsoleTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void theEditorChangesClearsAndCreatesPreferencesWithTheirTypes() {
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		Screens.settle(2000);
		Screens.menu(R.id.menu_setting);
		PreferenceActivity editor = (PreferenceActivity) Screens.tapPreference(list.getString(R.string.preferences_view_all_key));
		assertTrue(editor instanceof ManagePreferencesActivity);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(editor);

		// Summaries read type, colon, value, for example String: 5551234 for the number.
		assertEquals("String: 5551234", editor.findPreference(PreferenceNames.Pdn).getSummary());
		Screens.enter(PreferenceNames.Pdn, "5550000");
		// Typed as text but read back with getLong, so the editor stores 42 as a long, the type
		// this key already has.
		Screens.enter("serverPushNotificationToken", "42");
		assertEquals("5550000", preferences.getString(PreferenceNames.Pdn, null));
		assertEquals(42L, preferences.getLong("serverPushNotificationToken", 0));

		// In clear mode, tapping an entry removes it instead of opening its editor.
		shadowOf(editor).clickMenuItem(Menu.CLEAR_MODE);
		Screens.tapPreference("lastSyncTime");
		assertFalse(preferences.contains("lastSyncTime"));
		// A cleared entry comes back with the type that the app reads it as.
		Screens.tapPreference("blockSyncCounter");
		// Clicked again before the value is entered, so the next entry is edited rather than
		// removed; 3 comes back from getInt.
		shadowOf(editor).clickMenuItem(Menu.CLEAR_MODE);
		Screens.enter("blockSyncCounter", "3");
		assertEquals(3, preferences.getInt("blockSyncCounter", 0));
		shadowOf(editor).clickMenuItem(Menu.CLEAR_MODE);

		shadowOf(editor).clickMenuItem(Menu.NEW_PREFERENCE);
		// The first dialog takes the name and the second lists types; position 2 gives an int
		// defaulting to 0, read back instead of the -1 fallback.
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("testFlag");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.follow();
		ListView types = ShadowAlertDialog.getLatestAlertDialog().getListView();
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		Screens.follow();
		assertEquals(0, preferences.getInt("testFlag", -1));
	}

	/** The editor's menu item ids. */
	interface Menu {
		/**
		 * Ids passed to clickMenuItem, which must match the ids the editor gives its menu items.
		 */
		int CLEAR_MODE = 1;
		int NEW_PREFERENCE = 2;
	}
}
