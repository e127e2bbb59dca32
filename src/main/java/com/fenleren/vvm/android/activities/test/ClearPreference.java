/*
 * A preference row that deletes its own key from shared preferences. When bound it hides the clear
 * widget if the key is absent. A click first asks the change listener with a null value, then
 * removes the key and calls notifyChanged, so the row rebinds and the widget disappears.
 */
package com.fenleren.vvm.android.activities.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenleren.vvm.android.R;

public class ClearPreference extends Preference {
	public ClearPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClearPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The widget layout must be set before super.onCreateView, which inflates it into the row.
		setWidgetLayoutResource(R.layout.preference_clear_widget);
		View v = super.onCreateView(parent);
		return v;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SharedPreferences prefs = getSharedPreferences();
		if (!prefs.contains(getKey())) {
			// no 'Clear' button if we cannot clear anything
			View clearBtn = view.findViewById(R.id.clear_btn);
			if (clearBtn != null) {
				clearBtn.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onClick() {
		// The listener receives null as the new value, so a listener that writes a summary shows
		// the row as unset.
		if (callChangeListener(null)) {
			SharedPreferences prefs = getSharedPreferences();
			if (prefs.contains(getKey())) {
				SharedPreferences.Editor editor = getEditor();
				// commit() writes synchronously, so the contains check made during the rebind that
				// notifyChanged triggers already sees the key as gone.
				editor.remove(getKey()).commit();
				notifyChanged();
			}
		}
	}
}
