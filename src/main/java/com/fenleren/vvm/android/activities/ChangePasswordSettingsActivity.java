/*
 * Reuses the password-change wizard step as a settings screen: its two buttons read cancel and
 * change, the old-password hook does nothing, and a successful change simply closes the screen.
 */
package com.fenleren.vvm.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.wizard.WizardChangePasswordActivity;

public class ChangePasswordSettingsActivity extends WizardChangePasswordActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPrevText(R.string.cancel);
		setNextText(R.string.wizard_change_password_change_title);
	}

	@Override
	protected void onSetAndHideOldPassword() {

	}

	@Override
	protected void onPasswordChanged(Intent greetingPageIntent) {
		// The passed greeting-page intent is ignored; finishing returns to the screen that started
		// this one.
		finish();
	}

}
