/*
 * Reads the test console flag from a boolean resource through the application context.
 */
package com.fenleren.vvm.android.application;

import com.fenleren.vvm.android.R;

public class VvmConfiguration {
	public static boolean isTestConsoleEnabled() {
		return VvmApplication.getContext().getResources().getBoolean(R.bool.config_test_console_enabled);
	}
}
