package com.fenleren.vvm.android;

import android.app.Activity;
import android.widget.EditText;

import com.fenleren.vvm.android.activities.wizard.BaseWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as Android does: VvmApplication, then the launcher's activity
 * and whatever that one starts, and prints what the screen shows. Given -Dpdn and -Dpin, it then
 * goes through the setup wizard as a user does (I have an account, the default trial program, the
 * mailbox, Next to the end) and prints each page, then the message list. Run it with the README's
 * start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() {
		Activity screen = show(Screens.launch());
		String pdn = System.getProperty("pdn");
		if (pdn == null) {
			return;
		}
		screen = show(Screens.click(R.id.wizard_intro_have_account_btn));
		while (screen instanceof BaseWizardActivity) {
			Screens.settle(1000);
			EditText pdnField = (EditText) screen.findViewById(R.id.pdn_field);
			if (pdnField != null) {
				pdnField.setText(pdn);
				((EditText) screen.findViewById(R.id.pin_field)).setText(System.getProperty("pin"));
			}
			screen.findViewById(R.id.next_button).performClick();
			Screens.settle(2000);
			screen = show(Screens.follow());
		}
	}

	static Activity show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		System.out.print(Screens.text(screen));
		return screen;
	}
}
