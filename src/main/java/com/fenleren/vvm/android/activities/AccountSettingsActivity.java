/*
 * Settings screen loaded from the account_preferences XML and trimmed in onCreate by boolean
 * resources and by a stored password-management flag, which limit PIN input and disable or remove
 * server, training-server, organization, password and analytics entries. Between onResume and
 * onPause it blocks background message sync and listens to the default shared preferences. Any
 * change to a key that has a preference on this screen sets needResync to true.
 */
package com.fenleren.vvm.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.misc.BackgroundSyncBlocker;
import com.fenleren.vvm.android.misc.PreferenceNames;

public class AccountSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.account_preferences);
		Resources res = getResources();
		
		// Add account related preferences
		EditTextPreference pinPreference = (EditTextPreference)findPreference(PreferenceNames.Pin);
		
		// Pin: reject input containing spaces
		InputFilter filter = new InputFilter() {
			// Rejects the whole inserted chunk if it holds any space: returning an empty string
			// replaces the insertion, so pasting 12 34 adds nothing, while returning null accepts
			// the text unchanged.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (' ' == source.charAt(i)) {
						return "";
					}
				}
				return null;
			}
		};
		// setFilters replaces the field's existing filter array rather than adding to it.
		pinPreference.getEditText().setFilters(new InputFilter[]{filter});
		if(res.getBoolean(R.bool.allow_non_numeric_pin) == false){
			// The arguments are sign=false and decimal=false, so only digits are accepted.
			pinPreference.getEditText().setKeyListener(new DigitsKeyListener(false,false));
		}
		
		// Server - url
		if(res.getBoolean(R.bool.allow_changing_server_url) == false){
			findPreference(PreferenceNames.ServerEndpoint).setEnabled(false);
		}

		// Server - training server selection
		if(res.getBoolean(R.bool.allow_training_server) == false){
			PreferenceCategory serverCategory = (PreferenceCategory)findPreference(PreferenceNames.ServerCategory);
			Preference useTrainingServerPreference = serverCategory.findPreference(PreferenceNames.UseTrainingServer);
			useTrainingServerPreference.setEnabled(false);
			// Removing the entry from its category means it is neither shown nor editable; its
			// stored value is left as it was.
			serverCategory.removePreference(useTrainingServerPreference);
		}
		
		// Organization Id
		if(res.getBoolean(R.bool.use_org_id) == false){
			PreferenceCategory loginCategory = (PreferenceCategory)findPreference(PreferenceNames.LoginCategory);
			Preference orgIdPreference = loginCategory.findPreference(PreferenceNames.Organization);
			orgIdPreference.setEnabled(false);
			loginCategory.removePreference(orgIdPreference);
		}
		
	    // Change password
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false when the key has never been stored, in which case the password
		// category is removed below.
		boolean isPasswordMgmtSupported= prefs.getBoolean("serverPasswordMgmgtSupported", false);
	    
		if(isPasswordMgmtSupported == true)
		{
	    	Preference passwordPreference = findPreference(getString(R.string.preferences_change_password_key));
	    	if (passwordPreference != null ) {
	    		// Tapping the entry then opens ChangePasswordSettingsActivity.
	    		passwordPreference.setIntent(new Intent(this, ChangePasswordSettingsActivity.class));
	    	}	    	
	    }
	    else // remove the category header if password management is not supported in this server
	    {
	    	Preference passwordMgmtCategory = findPreference(PreferenceNames.PasswordMgmtCategory);
	    	getPreferenceScreen().removePreference(passwordMgmtCategory);
	    }
		
	    if(res.getBoolean(R.bool.enable_google_analytics_integration) == false){
	    	PreferenceGroup serverCategory = (PreferenceGroup)findPreference(PreferenceNames.ServerCategory);
		    Preference dispatchTimePreference = serverCategory.findPreference(getString(R.string.preferences_google_analytics_time_key));
		    serverCategory.removePreference(dispatchTimePreference);
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Set up a listener whenever a key changes
		BackgroundSyncBlocker.blockMessageSync(this);
		// blockMessageSync here and unblockMessageSync in onPause form a pair, as do the listener
		// register and unregister calls, so both last only while the activity is resumed.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BackgroundSyncBlocker.unblockMessageSync(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Null keys are ignored, and so are keys with no preference on this screen, so only keys
		// that appear here mark a resync.
		if (key != null) {
			Preference pref = findPreference(key);
			if (pref != null) {
				// Preferences changed -> flag that a resync is needed
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				// commit writes synchronously; the notification it raises for key needResync does
				// nothing further unless that key also has a preference on this screen.
				preferences.edit().putBoolean("needResync", true).commit();
			}
		}
	}
}
