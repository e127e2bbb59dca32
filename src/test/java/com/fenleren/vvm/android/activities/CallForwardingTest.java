/*
 * Creates a mailbox for a ten-digit number with PIN 1234 and sets the network operator name on the
 * telephony shadow. It then signs in, syncs and opens call forwarding from Settings. The test
 * checks the enable and disable codes shown, and that tapping enable starts ACTION_CALL with the
 * code. It also checks that the address-book contact named after the app holds the Enable, Disable
 * and Support numbers in that order. brandContactPhones reads that contact back, and after
 * Settings is opened a second time it must return the same text.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.activities.wizard.CallForwardingInfoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Call-forwarding setup from Settings on a T-Mobile phone, and the brand contact that
 * Settings writes into the address book.
 */
@RunWith(RobolectricTestRunner.class)
public class CallForwardingTest {
	@Rule
	public StandIn standIn = new StandIn();

	static final String PDN = "2125551234";

	/**
	 * Opens Settings from the options menu and returns that screen.
	 */
	Activity settings(Activity list) {
		return Screens.menu(R.id.menu_setting);
	}

	/** The phone numbers of the contacts named as the app, as "label=number" lines, in the order they were added. */
	static String brandContactPhones(Context context) {
		StringBuilder phones = new StringBuilder();
		// Finds every contact whose display name equals the app name. For each one it reads the
		// phone rows sorted by data row id, so the lines follow the order in which the rows were
		// inserted.
		Cursor contacts = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID },
				ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { context.getString(R.string.app_name) }, null);
		while (contacts.moveToNext()) {
			Cursor rows = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { Phone.LABEL, Phone.NUMBER },
					ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
					new String[] { contacts.getString(0), Phone.CONTENT_ITEM_TYPE }, ContactsContract.Data._ID);
			while (rows.moveToNext()) {
				// For example, a contact with Enable and Disable rows yields
				// "Enable=**004*2125551234#\nDisable=##004#\n".
				phones.append(rows.getString(0)).append('=').append(rows.getString(1)).append('\n');
			}
			rows.close();
		}
		contacts.close();
		return phones.toString();
	}

	@Test
	public void settingsShowAndDialTheCarrierCodesAndWriteTheBrandContact() throws Exception {
		File mailbox = standIn.mailbox(PDN);
		mailbox.mkdirs();
		Files.write(new File(mailbox, "mailbox.properties").toPath(), "pin=1234\n".getBytes());
		shadowOf((TelephonyManager) Screens.app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("T-Mobile");
		standIn.signIn(PDN, "1234");
		Activity list = Screens.launch();
		Screens.settle(2000);

		settings(list);
		Activity forwarding = Screens.tapPreference(list.getString(R.string.preferences_callforwarding_key));
		assertTrue(forwarding instanceof CallForwardingInfoActivity);
		// The enable code embeds the PDN between the prefix and the closing '#'. The disable code
		// carries no number.
		assertEquals("**004*2125551234#", ((TextView) forwarding.findViewById(R.id.enable_call_forwarding_no)).getText().toString());
		assertEquals("##004#", ((TextView) forwarding.findViewById(R.id.disable_call_forwarding_no)).getText().toString());

		forwarding.findViewById(R.id.enable_call).performClick();
		Intent call = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// In the tel: URI the '#' is percent-encoded as %23, while the TextView above shows it
		// unencoded.
		assertEquals("tel:**004*2125551234%23", call.getDataString());

		String name = list.getString(R.string.app_name);
		String phones = "Enable=**004*2125551234#\nDisable=##004#\n" + name + " Support=" + list.getString(R.string.support_phone_number) + "\n";
		assertEquals(phones, brandContactPhones(list));

		Screens.back();
		Screens.back();
		settings(list);
		// Opening Settings again must not add a second contact or repeat any rows, because the
		// concatenated string would then differ.
		assertEquals(phones, brandContactPhones(list));
	}
}
