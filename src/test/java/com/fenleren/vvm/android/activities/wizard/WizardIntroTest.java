/*
 * On a fresh install, launching must open WizardIntroActivity, and its visible text must contain
 * the intro title string.
 */
package com.fenleren.vvm.android.activities.wizard;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WizardIntroTest {
	@Test
	public void freshInstallOpensTheIntroPage() {
		Activity intro = Screens.launch();

		assertTrue(intro instanceof WizardIntroActivity);
		assertTrue(Screens.text(intro).contains(intro.getString(R.string.wizard_intro_title)));
	}
}
