package com.fenleren.vvm.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as Android does: VvmApplication, then the launcher's activity
 * and whatever that one starts, and prints what the screen shows. Run it with the README's start
 * command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() {
		Activity screen = Screens.launch();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		System.out.print(Screens.text(screen));
	}
}
