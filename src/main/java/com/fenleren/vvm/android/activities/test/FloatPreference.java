/*
 * Edits a float preference through a text field. Input is limited to signed decimal numbers, the
 * shown text comes from getPersistedFloat, and the typed text is parsed and written with
 * persistFloat. The stored entry therefore holds a float rather than a string, and every
 * constructor sets the input type.
 */
package com.fenleren.vvm.android.activities.test;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * An EditText preference that takes in a float value and persists it.
 */
public class FloatPreference extends EditTextPreference {
	public FloatPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInputType();
	}

	public FloatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType();
	}

	public FloatPreference(Context context) {
		super(context);
		setInputType();
	}

	protected void setInputType() {
		getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_SIGNED
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// The caller's default is ignored; a missing key shows as "0.0".
		return String.valueOf(getPersistedFloat(0.0f));
	}

	@Override
	protected boolean persistString(String value) {
		try {
			// For example "-1.5" is stored as -1.5f, while an empty or unparsable entry throws,
			// returns false and leaves the stored value unchanged.
			return persistFloat(Float.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
