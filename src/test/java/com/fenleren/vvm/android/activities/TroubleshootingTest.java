/*
 * Checks the troubleshooting entries in Settings. settings() signs in, launches, settles and opens
 * the Settings screen each test starts from. The logging test reads back the logcat command the
 * app logged, the status report test reads the report screen's text, and the problem report test
 * opens the zip attached to the support mail. Both reports must show the account number and never
 * the PIN.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.misc.PreferenceNames;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Troubleshooting from Settings: logging to file, the status report, and the problem report
 * sent by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootingTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Opens Settings from a synced list and returns that screen.
	 */
	Activity settings() {
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		Screens.settle(2000);
		return Screens.menu(R.id.menu_setting);
	}

	/** The command line of the last logcat that the app launched. */
	static String lastLogcat() {
		// Scans every captured log line and keeps the last Launching logcat command, trimmed; null
		// when none was logged.
		String command = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("Launching logcat: ")) {
				command = item.msg.substring("Launching logcat: ".length()).trim();
			}
		}
		return command;
	}

	@Test
	public void loggingSettingsStartLogcatIntoTheCache() {
		Activity settings = settings();
		// The command checked is the last one logged, so it must reflect all three settings.
		Screens.tapPreference(PreferenceNames.LogEnabled);
		Screens.choose(PreferenceNames.LogLevel, "5");
		Screens.choose(PreferenceNames.LogSize, "256");

		// Level 5 is android.util.Log.WARN and appears as *:W; -r 51 -n 4 are what the app derives
		// from size 256 and are compared exactly.
		File log = new File(new File(settings.getExternalCacheDir(), settings.getPackageName()), "logs/vvm.log");
		assertEquals("logcat -v threadtime -f " + log.getAbsolutePath() + " -r 51 -n 4 *:W", lastLogcat());
	}

	@Test
	public void theStatusReportShowsTheAccountAndMessagesButNotThePin() {
		Activity report = Screens.tapPreference(settings().getString(R.string.preferences_view_status_report_key));

		assertTrue(report instanceof ReportActivity);
		String text = Screens.text(report);
		assertTrue(text.contains("Server: " + standIn.endpoint() + "\n"));
		assertTrue(text.contains("Pdn: 5551234\n"));
		// The two spaces before locally exist are part of the expected text.
		assertTrue(text.contains("#vm-2 -  locally exist"));
		// No line may start with the PIN key, whatever its value.
		assertFalse(text.contains(PreferenceNames.Pin + ": "));
	}

	@Test
	public void aProblemReportIsMailedToSupportWithTheStatusZipped() throws IOException {
		PreferenceActivity settings = (PreferenceActivity) settings();
		// performClick with the preference screen acts as a tap on the send-bug entry.
		settings.findPreference(settings.getString(R.string.preferences_send_bug_key)).performClick(settings.getPreferenceScreen());
		Screens.settle(1500);

		Intent chooser = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { settings.getString(R.string.support_email_address) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(settings.getString(R.string.bug_report_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		String status = null;
		// Reads the zip from the stream's file path and keeps the text of the status-report-
		// entry; with no such entry status stays null and the contains check throws
		// NullPointerException.
		try (ZipInputStream entries = new ZipInputStream(new FileInputStream(zip.getPath()))) {
			for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
				if (entry.getName().startsWith("status-report-")) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					entries.transferTo(bytes);
					status = bytes.toString("UTF-8");
				}
			}
		}
		assertTrue(status.contains("Pdn: 5551234\n"));
		assertFalse(status.contains(PreferenceNames.Pin + ": "));
	}
}
