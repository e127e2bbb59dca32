package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.Mailbox;
import standin.Wav;

/**
 * The greetings through the stand-in server, from Settings > Greetings. The mailbox has a
 * custom greeting on the server (a one-second tone) and no other.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Opens the mailbox afresh on each call, so every check sees the files the server has written
	 * up to that point.
	 */
	Mailbox mailbox() throws IOException {
		return Mailbox.open(standIn.data, "5551234");
	}

	/** The list, synced (which tells the app that the server manages greetings), then Settings > Greetings. */
	PreferenceActivity openGreetings() throws IOException {
		// The prompt is created before sign-in and sync, so it is already on the server when the
		// app asks for greetings.
		mailbox().createPrompt("ALL_CALL_GREETING", "en_US", null, Wav.tone(1, 440));
		standIn.signIn("5551234", "1234");
		Screens.launch();
		Screens.settle(2000);
		Screens.menu(R.id.menu_setting);
		Activity greetings = Screens.choose(R.string.preferences_greetings_key);
		// Waits after opening the screen so the greeting status from the server has arrived before
		// the summaries are read.
		Screens.settle(1500);
		assertTrue(greetings instanceof GreetingSettingsActivity);
		return (PreferenceActivity) greetings;
	}

	/**
	 * Looks up a preference by the string resource of its key and returns its summary. It throws
	 * NullPointerException if the preference has no summary.
	 */
	static String summary(PreferenceActivity screen, int keyId) {
		return screen.findPreference(screen.getString(keyId)).getSummary().toString();
	}

	@Test
	public void statusFromTheServerAndTheActiveGreetingStoredThere() throws IOException {
		PreferenceActivity greetings = openGreetings();
		assertEquals("Record your own greeting", summary(greetings, R.string.preferences_greeting_custom_key));
		assertTrue(summary(greetings, R.string.preferences_greeting_extended_absence_key).startsWith("Not recorded\n"));
		assertTrue(summary(greetings, R.string.preferences_greeting_mgmt_active_key).startsWith("Active: System default greeting\n"));

		Screens.choose(R.string.preferences_greeting_mgmt_active_key);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = choice.getListView();
		// Clicks row 1 of the single-choice list. The assertions below show that this row is the
		// custom greeting.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getItemIdAtPosition(1));
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(1500);

		// The lookup defaults are the opposite of the expected values (false here, true for the
		// absence flag), so each assertion passes only if the server stored an explicit value.
		assertTrue(mailbox().settings().flag("greeting.ALL_CALL_GREETING_USECUSTOM", false));
		assertFalse(mailbox().settings().flag("greeting.EXTENDED_ABSENCE_ON", true));
		assertTrue(summary(greetings, R.string.preferences_greeting_mgmt_active_key).startsWith("Active: Custom greeting\n"));
	}

	@Test
	public void aRecreatedScreenFetchesTheSettingsAgain() throws IOException {
		PreferenceActivity greetings = openGreetings();
		Bundle saved = new Bundle();
		// Saves the state and builds a new activity from the same intent and bundle, as Android
		// does when it recreates an activity.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(greetings, saved);
		PreferenceActivity again = Robolectric.buildActivity(GreetingSettingsActivity.class, greetings.getIntent()).setup(saved).get();
		Screens.settle(1500);

		// The preference layout must be shown again, and its summary must come from a new fetch.
		assertTrue(again.findViewById(R.id.preference_layout).isShown());
		assertTrue(summary(again, R.string.preferences_greeting_mgmt_active_key).startsWith("Active: System default greeting\n"));
	}

	@Test
	public void customGreetingFetchedPlayedRecordedAndUploaded() throws IOException {
		openGreetings();
		// Keeps the seeded prompt's id, so the test can show later that the upload created a new
		// prompt.
		String before = mailbox().prompts().get(0).getId();
		Screens.choose(R.string.preferences_greeting_custom_key);
		Screens.settle(1500);
		Activity recording = Screens.follow();
		assertTrue(recording instanceof RecordingActivity);
		// The recording screen receives the path of the downloaded greeting in an extra keyed by
		// R.string.old_file. That file holds the one-second seed.
		File fetched = new File(recording.getIntent().getStringExtra(recording.getString(R.string.old_file)));
		assertEquals(1, Wav.seconds(Files.readAllBytes(fetched.toPath())));

		assertTrue(recording.findViewById(R.id.play).isEnabled());
		Screens.click(R.id.play);
		assertTrue(recording.findViewById(R.id.stop).isEnabled());
		Screens.click(R.id.stop);
		Screens.click(R.id.record);
		Screens.settle(1500);
		Screens.click(R.id.next_button);
		Screens.settle(1500);
		Activity upload = Screens.follow();
		assertTrue(upload instanceof UploadGreetingActivity);
		assertTrue(Screens.text(upload).contains("Your custom greeting has been saved."));

		List<Mailbox.Prompt> prompts = mailbox().prompts();
		assertEquals(1, prompts.size());
		assertNotEquals(before, prompts.get(0).getId());
		assertEquals("ALL_CALL_GREETING", prompts.get(0).getType());
		// The uploaded prompt lasts 60 seconds rather than the seed's one second, so the new
		// recording reached the server and the fetched file did not.
		assertEquals(60, Wav.seconds(prompts.get(0).getAudio()));

		Activity greetings = Screens.click(R.id.next_button);
		Screens.settle(1500);
		assertTrue(greetings instanceof GreetingSettingsActivity);
		// Finishing the upload also makes the custom greeting the active one on the server.
		assertTrue(mailbox().settings().flag("greeting.ALL_CALL_GREETING_USECUSTOM", false));
	}

	@Test
	public void aGreetingTheServerDoesNotHaveCanBeRecorded() throws IOException {
		openGreetings();
		Activity download = Screens.choose(R.string.preferences_greeting_extended_absence_key);
		Screens.settle(1500);

		// The server has no extended absence prompt, so the download screen shows the no-greeting
		// text, and Next opens the recorder with nothing to play.
		assertTrue(Screens.follow() instanceof DownloadGreetingActivity);
		assertTrue(Screens.text(download).contains("You have no extended absence greeting yet."));
		Activity recording = Screens.click(R.id.next_button);
		assertTrue(recording instanceof RecordingActivity);
		assertFalse(recording.findViewById(R.id.play).isEnabled());
		assertTrue(recording.findViewById(R.id.record).isEnabled());
	}
}
