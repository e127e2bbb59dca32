/*
 * Signs in to mailbox 5551234 and syncs before each test. Each test then taps a message or one of
 * its detail buttons and reads, through the Robolectric shadows, the intent that the app started
 * or broadcast. Started activities are taken with handedOver. Broadcasts are read from the last
 * entry of the broadcast list. The two contact tests differ only in whether addContact has first
 * put the sender's number in the address book, which changes the contact button from insert to
 * view.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.misc.PreferenceNames;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the user does with a message that hands it over to another app: view a fax, call the
 * sender back, share by e-mail or SMS, view or add the sender in Contacts. The
 * tests read the intents that the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
	@Rule
	public StandIn standIn = new StandIn();

	/** The list of mailbox 5551234 after its sync. */
	@Before
	public void openTheList() {
		standIn.signIn("5551234", "1234");
		Screens.launch();
		Screens.settle(2000);
	}

	/** The intent of the next activity that the app asked for: another app's. */
	static Intent handedOver() {
		// Each call takes one entry from the shadow's queue of started activities, and it returns
		// null once the queue is empty.
		return shadowOf(Screens.app()).getNextStartedActivity();
	}

	@Test
	public void aFaxIsHandedToAViewerAndMarkedRead() throws Exception {
		Screens.tap("fax-1");
		Screens.settle(1000);

		Intent view = handedOver();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// Compares the size of the handed-over file with the stub PDF, which shows that the whole
		// fax was downloaded.
		assertEquals(new File(standIn.mailbox("5551234"), "fax-1.pdf").length(), new File(view.getData().getPath()).length());
		assertTrue(new String(Files.readAllBytes(new File(standIn.mailbox("5551234"), "fax-1.properties").toPath())).contains("status=READ"));

		// A TIFF fax, on a phone whose only fax viewer is one for TIFF.
		Files.write(new File(standIn.mailbox("5551234"), "fax-2.tif").toPath(), new byte[] { 'I', 'I', 42, 0, 8, 0, 0, 0 });
		// Refresh makes the app sync again, so it picks up the new .tif fax.
		Screens.menu(R.id.menu_refresh);
		Screens.settle(1500);
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.TiffViewer");
		IntentFilter tiff = new IntentFilter(Intent.ACTION_VIEW);
		tiff.addCategory(Intent.CATEGORY_DEFAULT);
		tiff.addDataType("image/tiff");
		shadowOf(Screens.app().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(Screens.app().getPackageManager()).addIntentFilterForActivity(viewer, tiff);
		// With checkActivities on, starting an activity that no registered filter matches throws,
		// so the next step passes only if the app sends the type the viewer accepts.
		shadowOf(Screens.app()).checkActivities(true);
		Screens.tap("fax-2");
		Screens.settle(1000);

		assertEquals("image/tiff", handedOver().getType());
	}

	@Test
	public void callBackDialsTheSender() {
		Screens.tap("vm-2").findViewById(R.id.call_button).performClick();

		Intent call = handedOver();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The sender's number comes from the vm-2 stub message.
		assertEquals(Uri.parse("tel:5550187"), call.getData());
	}

	@Test
	public void callBackThroughBriaWhenItIsEnabled() {
		// The integration is turned on directly in the preferences rather than through Settings.
		// The call button then shows a dialog whose bria_button sends the call.
		PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit()
				.putBoolean(PreferenceNames.EnableBriaIntegration, true).commit();
		Screens.tap("vm-2").findViewById(R.id.call_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bria_button).performClick();

		// This call goes out as a broadcast, not an activity start, so it is read from the last
		// broadcast intent.
		List<Intent> sent = shadowOf(Screens.app()).getBroadcastIntents();
		Intent call = sent.get(sent.size() - 1);
		assertEquals("com.bria.voip.action.CALL", call.getAction());
		assertEquals(Uri.parse("tel:5550187"), call.getData());
		assertTrue(call.getBooleanExtra("dial", false));
	}

	@Test
	public void shareByEmailAttachesTheAudioAndQuotesTheTranscription() {
		Activity detail = Screens.tap("vm-2");
		detail.findViewById(R.id.share_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.email_button).performClick();

		Intent chooser = handedOver();
		// Email goes through a chooser. Its wrapped ACTION_SEND intent carries the transcription
		// in EXTRA_TEXT and the audio file in EXTRA_STREAM.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Call me back about Friday's meeting."));
		Uri audio = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(audio.getPath()).length() > 0);
	}

	@Test
	public void shareBySmsWritesToTheSender() {
		Activity detail = Screens.tap("vm-2");
		detail.findViewById(R.id.share_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sms_button).performClick();

		Intent sms = handedOver();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// SMS opens the messaging view with the sender's number in the address extra.
		assertEquals("5550187", sms.getStringExtra("address"));
	}

	@Test
	public void anUnknownSenderIsAddedToContacts() {
		Screens.tap("vm-2").findViewById(R.id.contact_image).performClick();

		Intent add = handedOver();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("5550187", add.getStringExtra("phone"));
		// With no matching contact, the button starts an insert prefilled with the number and the
		// name from the message.
		assertEquals("Bob Sample", add.getStringExtra("name"));
	}

	@Test
	public void aKnownSenderIsViewedInContacts() {
		long contact = addContact(Screens.app().getContentResolver(), "Bob Sample", "5550187");
		Screens.tap("vm-2").findViewById(R.id.contact_image).performClick();

		Intent view = handedOver();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Once the number is in the address book, the same button views that contact, using the id
		// that addContact returned.
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact), view.getData());
	}

	/** Adds a contact to the phone's address book, as the Contacts app does; returns its id. */
	static long addContact(ContentResolver contacts, String name, String number) {
		// Inserts a raw contact with no account type, then a name row and a phone row under it.
		// The ContentValues object is reused, so the phone row keeps the raw contact id.
		// Phone.NUMBER shares the data1 column with StructuredName.DISPLAY_NAME, so the name put
		// earlier is overwritten by the number.
		ContentValues row = new ContentValues();
		row.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
		long id = ContentUris.parseId(contacts.insert(ContactsContract.RawContacts.CONTENT_URI, row));
		row.clear();
		row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		row.put(StructuredName.DISPLAY_NAME, name);
		contacts.insert(ContactsContract.Data.CONTENT_URI, row);
		row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		row.put(Phone.NUMBER, number);
		row.put(Phone.TYPE, Phone.TYPE_MOBILE);
		contacts.insert(ContactsContract.Data.CONTENT_URI, row);
		return id;
	}
}
