/*
 * Drives the voicemail-number handshake as the phone app would. configure() stores a mailbox
 * number in the default preferences and sends the CONFIGURE_VOICEMAIL request. It then has the
 * package manager find which activity answers it, builds that activity with the same intent and
 * presses its OK button. Each test reads the number back from the result's VoicemailNumber extra.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.misc.PreferenceNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone app's voicemail settings pick this app as the voicemail provider, which returns
 * the voicemail number.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailConfigurationTest {

	/** The phone app asks for the number, as it does, and the user confirms what the screen shows. */
	static Intent configure(String pdn) throws ClassNotFoundException {
		Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(phone).edit().putString(PreferenceNames.Pdn, pdn).commit();
		// The request code 1 is arbitrary. The request is not delivered here; it is only recorded
		// on the shadow, and the next lines take it from there.
		phone.startActivityForResult(new Intent("com.android.phone.CallFeaturesSetting.CONFIGURE_VOICEMAIL"), 1);

		Intent asked = shadowOf(phone).getNextStartedActivityForResult().intent;
		// If no activity in the manifest declares the action, resolveActivity gives null and the
		// next line fails with an exception.
		ResolveInfo provider = phone.getPackageManager().resolveActivity(asked, 0);
		Activity screen = Robolectric.buildActivity(Class.forName(provider.activityInfo.name).asSubclass(Activity.class), asked)
				.setup().get();
		screen.findViewById(R.id.voice_mail_config_ok_button).performClick();

		// The OK button has to end the screen with RESULT_OK, or the phone app would ignore the
		// returned intent.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void theMailboxNumberIsReturnedToThePhoneApp() throws ClassNotFoundException {
		assertEquals("5551234", configure("5551234").getStringExtra("com.android.phone.VoicemailNumber"));
	}

	@Test
	public void aShortMailboxNumberGetsTheAccessPrefix() throws ClassNotFoundException {
		// Four digits come back as the expected ten-digit value, which ends in the same four
		// digits, so a short number is lengthened at the front.
		assertEquals("7818391234", configure("1234").getStringExtra("com.android.phone.VoicemailNumber"));
	}
}
