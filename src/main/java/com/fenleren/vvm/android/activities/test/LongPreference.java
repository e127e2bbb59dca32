/*
 * Edits a long preference through a text field limited to signed digits. The shown text is read
 * with getPersistedLong, and the typed text is parsed and written with persistLong, so the stored
 * entry keeps the long type.
 */
package com.fenleren.vvm.android.activities.test;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * An EditText preference that takes in a long value and persists it.
 */
public class LongPreference extends EditTextPreference {
	public LongPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInputType();
	}

	public LongPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType();
	}

	public LongPreference(Context context) {
		super(context);
		setInputType();
	}

	protected void setInputType() {
		getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// The caller's default is ignored; a missing key shows as "0".
		return String.valueOf(getPersistedLong(0));
	}

	@Override
	protected boolean persistString(String value) {
		try {
			// Values beyond the long range such as "9223372036854775808" throw, so false is
			// returned and the stored value stays as it was.
			return persistLong(Long.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
