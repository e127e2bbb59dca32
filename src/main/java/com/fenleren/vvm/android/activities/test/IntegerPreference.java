/*
 * Edits an int preference through a text field limited to signed digits. The shown text is read
 * with getPersistedInt, and the typed text is parsed and written with persistInt, so the stored
 * entry is an int and not a string.
 */
package com.fenleren.vvm.android.activities.test;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * An EditText preference that takes in an int value and persists it.
 */
public class IntegerPreference extends EditTextPreference {
	public IntegerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInputType();
	}

	public IntegerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType();
	}

	public IntegerPreference(Context context) {
		super(context);
		setInputType();
	}

	protected void setInputType() {
		// No decimal flag is set, so a decimal point cannot be typed.
		getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// The caller's default is ignored; a missing key shows as "0".
		return String.valueOf(getPersistedInt(0));
	}

	@Override
	protected boolean persistString(String value) {
		try {
			// Out-of-range input such as "2147483648" throws NumberFormatException, so false is
			// returned and nothing is written.
			return persistInt(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
