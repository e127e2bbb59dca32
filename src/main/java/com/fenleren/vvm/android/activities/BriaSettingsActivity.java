package com.fenleren.vvm.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.misc.PreferenceNames;

import java.util.List;

/**
 * Settings screen for Bria integration. The secondary option is disabled whenever integration is
 * off.
 */
public class BriaSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = Tags.getTag(BriaSettingsActivity.class);

	public static final String EXTRA_ACCOUNT_KEY = "account";
	public static final String EXTRA_DISPLAY_KEY = "display";
	public static final String EXTRA_DIAL_KEY = "dial";

	// Bria is expected to receive ACTION_BRIA_CALL with this scheme
	public static final String BRIA_URI_SCHEME = "tel:";
	public static final String ACTION_BRIA_CALL = "com.bria.voip.action.CALL";
	private static final int BRIA_UNAVAILABLE_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.bria_preferences);
		setContentView(R.layout.bria_integration);

		// Update the "Bria Integration" string to reflect the appropriate application name
		TextView textView = (TextView) findViewById(R.id.bria_settings_title);

		String applicationName = getString(R.string.app_name);

		textView.setText(getString(R.string.bria_integration_title, applicationName));

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		boolean briaIntegrationEnabled =
				preferences.getBoolean(PreferenceNames.EnableBriaIntegration, false);
		// Integration defaults to off, so the secondary option starts disabled when the preference
		// was never written.
		if (!briaIntegrationEnabled) {
			disableOtherSettings();
		}
	}

	/**
	 * Disables all Bria-related settings that are secondary
	 */
	private void disableOtherSettings() {
		findPreference(PreferenceNames.AlwaysUseBria).setEnabled(false);
	}

	/**
	 * Enables all Bria-related settings that are secondary
	 */
	private void enableOtherSettings() {
		findPreference(getString(R.string.preferences_bria_enable_always_key)).setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Preference changes are tracked only between onResume and onPause.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Enable or disable the secondary Bria preferences depending upon the state
		if (key.equals(PreferenceNames.EnableBriaIntegration)) {
			boolean briaIntegrationEnabled = sharedPreferences.getBoolean(
					PreferenceNames.EnableBriaIntegration, false);

			// When Bria is not found, the dialog is shown and the secondary option keeps its
			// current state.
			if (briaIntegrationEnabled) {

				if (isBriaInstalled(BriaSettingsActivity.this)) {
					enableOtherSettings();
				} else {
					showDialog(BRIA_UNAVAILABLE_DIALOG);
				}

			} else {
				disableOtherSettings();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case BRIA_UNAVAILABLE_DIALOG: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final DialogInterface.OnClickListener turnIntegrationOff = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set the 'Bria integration' check box to false
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BriaSettingsActivity.this);
						// commit notifies the registered listener with false, which disables the
						// secondary option. Unchecking the box keeps the screen in step with the
						// stored value.
						preferences.edit().putBoolean(PreferenceNames.EnableBriaIntegration, false).commit();

						CheckBoxPreference enableBria = (CheckBoxPreference) findPreference(PreferenceNames.EnableBriaIntegration);
						enableBria.setChecked(false);
					}
				};
				// Back turns it off too, as OK does.
				builder.setMessage(getString(R.string.bria_unavailable)).setCancelable(true).setPositiveButton(getString(R.string.ok), turnIntegrationOff).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						turnIntegrationOff.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
				dialog = builder.create();

				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Checks if the Bria integration is enabled
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean isBriaIntegrationEnabled(Context ctx) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Both checks return false when the preference was never written.
		return preferences.getBoolean(PreferenceNames.EnableBriaIntegration, false);
	}

	/**
	 * Checks if Bria integration 'always use Bria to call back' option is set
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean isAlwaysUseBriaEnabled(Context ctx) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

		return preferences.getBoolean(PreferenceNames.AlwaysUseBria, false);
	}

	/**
	 * Checks if Bria is installed according to available broadcast receivers
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean isBriaInstalled(Context ctx) {
		// Default result is false
		boolean ret = false;

		PackageManager packageManager = ctx.getPackageManager();
		// Builds a tel: URI with the Bria call action and asks which broadcast receivers would
		// accept it.
		Intent intent = new Intent(BriaSettingsActivity.ACTION_BRIA_CALL, Uri.parse(BriaSettingsActivity.BRIA_URI_SCHEME + "xxxxxxxxxx"));

		// Scan all receivers of the call action
		List<ResolveInfo> list = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_RECEIVERS);

		// True when at least one receiver matches; an empty list means nothing handles this
		// action.
		if (!list.isEmpty()) {
			ret = true;
		}

		return ret;
	}
}
