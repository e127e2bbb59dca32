/*
 * Covers the wizard after the mailbox check through signIn(), which always uses mailbox 5551234
 * and PIN 1234. The first test sets the server's pinState to expired beforehand. It then checks
 * that the change-password step writes the new PIN to the server, the server's state and the app's
 * preferences. The second test records a name announcement and checks the prompt stored on the
 * server. The StandIn rule runs on port 8080 because the trial-program list URL in the resources
 * names it.
 */
package com.fenleren.vvm.android.activities.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.activities.DownloadGreetingActivity;
import com.fenleren.vvm.android.activities.RecordingActivity;
import com.fenleren.vvm.android.misc.PreferenceNames;

import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Mailbox;
import standin.PropsFile;
import standin.Wav;

/**
 * The wizard's steps after the mailbox is checked: a new PIN when the server's policy says that
 * the PIN has expired, and the greetings step. The trial-program list needs the server on the
 * port that the app's own resources name.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardStepsTest {
	@Rule
	public StandIn standIn = new StandIn(8080);

	Mailbox mailbox() throws IOException {
		// Each call opens the mailbox afresh from the rule's data folder, so checks made after the
		// flow read what the server has saved since.
		return Mailbox.open(standIn.data, "5551234");
	}

	/** From the launcher: intro, the default trial program, then mailbox 5551234 with PIN 1234. */
	Activity signIn() {
		Screens.launch();
		Screens.click(R.id.wizard_intro_have_account_btn);
		Screens.settle(1000);
		Activity settings = Screens.click(R.id.next_button);
		((EditText) settings.findViewById(R.id.pdn_field)).setText("5551234");
		((EditText) settings.findViewById(R.id.pin_field)).setText("1234");
		Screens.click(R.id.next_button);
		Screens.settle(1500);
		return Screens.follow();
	}

	@Test
	public void anExpiredPinIsChanged() throws IOException {
		// The policy is saved before signIn(), because the server reports the PIN state during the
		// mailbox check. Saving it later would skip the change step.
		PropsFile policy = mailbox().settings();
		policy.set("pinState", "PASSWORD_EXPIRED");
		policy.save();
		Activity change = signIn();
		assertTrue(change instanceof WizardChangePasswordActivity);

		((EditText) change.findViewById(R.id.new_password)).setText("2468");
		((EditText) change.findViewById(R.id.new_password2)).setText("2468");
		Screens.click(R.id.next_button);
		Screens.settle(1500);

		assertTrue(Screens.follow() instanceof WizardGreetingsActivity);
		// The new PIN is checked in three places: the server's PIN, the pinState it resets to
		// valid, and the PIN kept in the app's preferences.
		assertEquals("2468", mailbox().getPin());
		assertEquals("PASSWORD_VALID", mailbox().settings().get("pinState", null));
		assertEquals("2468", PreferenceManager.getDefaultSharedPreferences(change).getString(PreferenceNames.Pin, null));
	}

	@Test
	public void theGreetingsStepRecordsTheName() throws IOException {
		Activity greetings = signIn();
		assertTrue(greetings instanceof WizardGreetingsActivity);

		// The name button first opens DownloadGreetingActivity. Its Next leads to
		// RecordingActivity, where Record and then Next upload the recording.
		Screens.click(R.id.name_announcement);
		Screens.settle(1500);
		assertTrue(Screens.follow() instanceof DownloadGreetingActivity);
		Activity recording = Screens.click(R.id.next_button);
		assertTrue(recording instanceof RecordingActivity);
		Screens.click(R.id.record);
		Screens.settle(1500);
		Screens.click(R.id.next_button);
		Screens.settle(1500);
		// follow() moves past the screen that the upload ends on. Its Next has to bring back the
		// very same greetings instance, which the identity check tests.
		Screens.follow();
		assertTrue(Screens.click(R.id.next_button) == greetings);
		Screens.settle(1000);

		List<Mailbox.Prompt> prompts = mailbox().prompts();
		// Exactly one prompt must exist, so a second upload for the name would fail here.
		assertEquals(1, prompts.size());
		assertEquals("NAME_ANNOUNCEMENT_GREETING", prompts.get(0).getType());
		// Wav.seconds must read 60 from the uploaded audio.
		assertEquals(60, Wav.seconds(prompts.get(0).getAudio()));
		// The server must also switch the name greeting to custom, and the button label must
		// change to its re-record text.
		assertTrue(mailbox().settings().flag("greeting.NAME_ANNOUNCEMENT_USECUSTOM", false));
		assertEquals("Re-record name", ((Button) greetings.findViewById(R.id.name_announcement)).getText().toString());
	}
}
