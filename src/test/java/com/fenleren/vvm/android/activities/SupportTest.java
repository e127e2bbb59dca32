/*
 * Checks the two ways to reach support. The help test pulls the tel: and mailto: links out of the
 * HTML loaded into the help WebView and hands them to the page's WebViewClient, expecting a dial
 * intent and a view intent. The error test signs in with a wrong PIN so the first sync fails, then
 * uses the ErrorDialog's call and mail buttons, expecting a call intent and a chooser that wraps a
 * send intent with a non-empty attached report.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.activities.dialogs.ErrorDialog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Where the user finds support: the help screen, and the error dialog of a failed request
 * with its call-support and mail-support buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void helpOffersToCallOrMailSupport() {
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		Activity help = Screens.menu(R.id.menu_help);

		WebView page = (WebView) help.findViewById(R.id.web_view);
		// The page is loaded with loadDataWithBaseURL, so its HTML is read from the shadow; each
		// pattern takes the first link of its scheme.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		Matcher tel = Pattern.compile("href=\"(tel:[^\"]*)\"").matcher(html);
		Matcher mailto = Pattern.compile("href=\"(mailto:[^\"]*)\"").matcher(html);
		// The HTML is the failure message, so a missing link shows the whole page.
		assertTrue(html, tel.find() && mailto.find());

		// Calling the client directly stands for a tap on the link; each started activity is taken
		// in order by getNextStartedActivity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tel.group(1));
		Intent dial = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// A tel: link from help opens the dialer, while the error dialog's button below places a
		// call.
		assertEquals(Uri.parse("tel:800-555-0100"), dial.getData());

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, mailto.group(1));
		Intent mail = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals(Uri.parse("mailto:support@example.com"), mail.getData());
	}

	@Test
	public void aFailedSyncOffersToCallOrMailSupport() {
		// PIN 9999 differs from the 1234 used by the other tests, and the dialog is expected to
		// report invalid credentials.
		standIn.signIn("5551234", "9999");
		Activity list = Screens.launch();
		Screens.settle(1500);

		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof ErrorDialog);
		assertTrue(error.isShowing());
		assertEquals(list.getString(R.string.error_service_authentication_invalid_credentials),
				((TextView) error.findViewById(R.id.error_text)).getText().toString());
		error.findViewById(R.id.support_call_button).performClick();
		Intent call = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + list.getString(R.string.support_phone_number)), call.getData());

		// Another failing refresh while the dialog is up must leave that same dialog showing.
		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		Screens.settle(1500);
		assertTrue(error.isShowing());
		error.findViewById(R.id.support_mail_button).performClick();
		Screens.settle(1500);
		// The mail button starts a chooser, and the send intent is its EXTRA_INTENT; the attached
		// report must be a non-empty file.
		Intent mail = shadowOf(Screens.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(list.getString(R.string.support_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Uri report = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(report.getPath()).length() > 0);
	}
}
