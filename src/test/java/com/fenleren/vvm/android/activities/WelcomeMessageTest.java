/*
 * Signs mailbox 5551234 in through the StandIn rule, then opens the launcher screen. The test
 * checks that the list shows the welcome text beside a message from the server's data. It also
 * checks that the welcome audio kept on the device matches the raw resource byte for byte.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.application.VvmApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the first start after setup the list holds the welcome message, a local message with
 * the audio of R.raw.welcomemsg, which the sync with the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMessageTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void theFirstStartAddsTheWelcomeMessage() throws IOException {
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		// Two seconds on the looper let the first sync finish before the screen text is read.
		Screens.settle(2000);

		String shown = Screens.text(list);
		// The whole screen text is the failure message, so a failing run shows what was actually
		// listed.
		assertTrue(shown, shown.contains(list.getString(R.string.welcome_message_text)));
		assertTrue(shown, shown.contains("Bob Sample"));
		// The welcome message is looked up by its fixed id, 1232123. The URI it returns is turned
		// into a file path with Uri.getPath before the bytes are read.
		String audio = VvmApplication.getMessageContentManager().getMessageAudioUri("1232123");
		try (InputStream raw = list.getResources().openRawResource(R.raw.welcomemsg)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(Uri.parse(audio).getPath()).toPath()));
		}
	}
}
