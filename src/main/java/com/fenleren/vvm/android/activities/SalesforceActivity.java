package com.fenleren.vvm.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.sforce.android.soap.partner.BaseResponseListener;
import com.sforce.android.soap.partner.ConnectorConfig;
import com.sforce.android.soap.partner.Salesforce;
import com.sforce.android.soap.partner.fault.ApiFault;

/**
 * The "Salesforce" setting screen. This window needs user to log in to
 * salesforce. When the user clicks back with salesforce integration enabled
 * and credentials set, it logs in to salesforce.
 */
public class SalesforceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * These ids are also the values of salesforceLogInError; the handler runnable shows
	 * NO_NETWORK_DIALOG for any value other than LOGIN_FAILED_DIALOG.
	 */
	private static final int NO_NETWORK_DIALOG = 3;
	private static final int LOGGING_IN = 2;
	private static final int LOGIN_FAILED_DIALOG = 1;

	private static final String TAG = Tags.getTag(SalesforceActivity.class);
	/**
	 * Preference key for the stored login state; writing it fires onSharedPreferenceChanged, which
	 * closes this screen once it becomes true.
	 */
	private static final String login_status = "isSalesforceLoggedIn";
	// tmp values to save data during login
	String username = null;
	String password = null;
	String token = null;
	Handler mHandler = new Handler();
	private ProgressDialog m_progressDialog = null;
	SForceLoginResponseListener mLoginlistener = new SForceLoginResponseListener();
	public static boolean isLoggedIn = false;
	
	// static value to determine which failure case caused.
	public static int salesforceLogInError = LOGIN_FAILED_DIALOG;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.salesforce_preferences);
		setContentView(R.layout.salesforce);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Every change to the default preferences, including the login state this class writes
		// itself, arrives in onSharedPreferenceChanged.
		preferences.registerOnSharedPreferenceChangeListener(this);

		// initialise the salesforce connector
		Salesforce.init(getApplicationContext());

		// isAlive starts false; without this every login response would be dropped.
		mLoginlistener.setRequest();

		// If current setting enabled salesforce integration, then enable
		// username, password, token and help texts. Otherwise, disable them
		boolean salesforceIntegrationEnabled = preferences.getBoolean(
				PreferenceNames.EnableSalesForceIntegration, false);
		// A missing enable key counts as disabled here, while isSalesForceEnable treats it as
		// enabled.
		if (!salesforceIntegrationEnabled) {
			hideScreenViews();
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// If Enable Salesforce checkbox get changed
		if (key.equals(PreferenceNames.EnableSalesForceIntegration)) {
			// if enable, username, password and token should be enabled.
			// Otherwise, they are disabled.
			if (!isSalesForceEnable()) {
				hideScreenViews();
			} else {
				Preference userName = (Preference) findPreference(getString(
						R.string.preferences_username_key));
				userName.setEnabled(true);
				Preference password = (Preference) findPreference(getString(
						R.string.preferences_password_key));
				password.setEnabled(true);
				Preference securityToken = (Preference) findPreference(getString(
						R.string.preferences_securitytoken_key));
				securityToken.setEnabled(true);
				Preference includeAudio = (Preference) findPreference(getString(
						R.string.preferences_includeaudio_key));
				includeAudio.setEnabled(true);

				// display all help texts
				displayHelp(true);
			}
		} else if (key.equals(PreferenceNames.sforcePassword)
				|| key.equals(PreferenceNames.sforceUsername)
				|| key.equals(PreferenceNames.sforceToken)) {
			// get username, password and token from SharedPreferences. In this
			// case, "setSalesforceLoggedIn" will be used to set all logged in
			// internal state to false.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			// Any credential edit clears the stored login state, so the next back press logs in
			// again with the new values. That write re-enters this method with login_status, which
			// does nothing because the value is false.
			username = preferences.getString(PreferenceNames.sforceUsername, "");
			password = preferences.getString(PreferenceNames.sforcePassword, "");
			token = preferences.getString(PreferenceNames.sforceToken, "");
			// if user input different username or password, set logged in
			// status to false.
			setSalesforceLoggedIn(false);
		} else if (key.equals(login_status)) {
			// A successful login writes true, so this branch is what closes the screen; the
			// handler runnable then finds the user logged in and shows no dialog.
			if (isSalesforceLoggedIn(getBaseContext())) { // if logged in,
															// activity should
															// be finished.
				finish();
			}
		}
	}

	/**
	 * If enable_salesforce_integration is not checked, then, username,
	 * password, token and audio preferences are disabled and no help text in
	 * this window is displayed.
	 */
	private void hideScreenViews() {
		// disable all items including username, password, security text, audio
		// and help text and help picture.
		Preference userName = (Preference) findPreference(getString(
				R.string.preferences_username_key));
		userName.setEnabled(false);
		Preference password = (Preference) findPreference(getString(
				R.string.preferences_password_key));
		password.setEnabled(false);
		Preference securityToken = (Preference) findPreference(getString(
				R.string.preferences_securitytoken_key));
		securityToken.setEnabled(false);
		Preference includeAudio = (Preference) findPreference(getString(
				R.string.preferences_includeaudio_key));
		includeAudio.setEnabled(false);

		// hide all help text
		displayHelp(false);
	}

	/**
	 * Display and hide help texts.
	 * 
	 * @param display
	 *            true to show the help texts, false to hide them
	 */
	private void displayHelp(boolean display) {
		if (!display) {
			// hide all help texts and help pictures.
			TextView securityView = (TextView) findViewById(R.id.reset_security_token);
			securityView.setVisibility(View.GONE);
			ImageView securityImage = (ImageView) findViewById(R.id.reset_security_token_image);
			securityImage.setVisibility(View.GONE);
			TextView personalView = (TextView) findViewById(R.id.personal_setup);
			personalView.setVisibility(View.GONE);
			ImageView personalImage = (ImageView) findViewById(R.id.personal_setup_image);
			personalImage.setVisibility(View.GONE);

			TextView instructionView = (TextView) findViewById(R.id.instrunction);
			instructionView.setVisibility(View.GONE);

		} else {
			// show all help texts and help pictures.
			TextView securityView = (TextView) findViewById(R.id.reset_security_token);
			securityView.setVisibility(View.VISIBLE);
			ImageView securityImage = (ImageView) findViewById(R.id.reset_security_token_image);
			securityImage.setVisibility(View.VISIBLE);
			TextView personalView = (TextView) findViewById(R.id.personal_setup);
			personalView.setVisibility(View.VISIBLE);
			ImageView personalImage = (ImageView) findViewById(R.id.personal_setup_image);
			personalImage.setVisibility(View.VISIBLE);

			TextView instructionView = (TextView) findViewById(R.id.instrunction);
			instructionView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Display a failed dialog if login failed either due to no network, wrong
	 * information or connectivity to salesforce failed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOGIN_FAILED_DIALOG: {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.login_failed_title));
			builder.setMessage(getString(R.string.salesforce_transaction_failed));
			builder.setCancelable(true);
			// A null listener just dismisses the dialog and keeps the settings screen open.
			builder.setNegativeButton(getString(R.string.ok), null);

			dialog = builder.create();
			break;
		}

		case LOGGING_IN: {
			AlertDialog.Builder validationBuilder = new AlertDialog.Builder(
					this);
			validationBuilder
					.setTitle(getString(R.string.wizard_settings_validation_dlg_title));
			validationBuilder
					.setMessage(getString(R.string.wizard_settings_validation_dlg_msg));
			validationBuilder.setCancelable(true);
			validationBuilder.setNegativeButton(getString(R.string.ok), null);
			dialog = validationBuilder.create();
			break;

		}

		case NO_NETWORK_DIALOG: {
			AlertDialog.Builder noNetworkBuilder = new AlertDialog.Builder(
					this);
			noNetworkBuilder.setTitle(getString(R.string.login_failed_title));
			noNetworkBuilder
					.setMessage(getString(R.string.salesforce_transaction_failed_no_network));
			noNetworkBuilder.setCancelable(true);
			noNetworkBuilder.setNegativeButton(getString(R.string.ok), null);
			dialog = noNetworkBuilder.create();
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		// cancel the downloading request.
		mLoginlistener.cancelRequest();
		// remove callback in the handler
		mHandler.removeCallbacks(handler);
	}

	/**
	 * We display a progress dialog to block user, as we have no idea the real
	 * progress of logging in to salesforce. Just have some default settings.
	 */
	private void displayProgressDialog() {
		// Display a transaction dialog here
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.wizard_settings_validation_dlg_msg));
		dialog.setTitle(getString(R.string.wizard_settings_validation_dlg_title));
		// Back does not dismiss this dialog; only the cancel button does.
		dialog.setCancelable(false);
		// need to handle the dialog's cancel button
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ignore the pending login response
						mLoginlistener.cancelRequest();
						// cancelRequest drops any response still to come and this removes one
						// already posted, so no failure dialog appears after cancelling.
						mHandler.removeCallbacks(handler);
					}
				});
		dialog.show();
		m_progressDialog = dialog;
	}

	/**
	 * After login finished, we will dismiss progress dialog. If login failed,
	 * display failure message to user.
	 */
	Runnable handler = new Runnable() {
		@Override
		public void run() {
			// stop RefreshDialog
			m_progressDialog.dismiss();

			// Reads the stored state rather than the callback outcome; on failure the listener has
			// written false before posting.
			if (!isSalesforceLoggedIn(getBaseContext())) {
				// display login failed
				if (salesforceLogInError == LOGIN_FAILED_DIALOG)
					showDialog(LOGIN_FAILED_DIALOG);
				else
					showDialog(NO_NETWORK_DIALOG);
			}
		}
	};

	public class SForceLoginResponseListener extends BaseResponseListener {
		private boolean isAlive;

		@Override
		public void onComplete(Object sObjects) {
			if (isAlive) {
				Log.d(TAG, "Salesforce Login Success");
				// set login status to true.
				setSalesforceLoggedIn(true);
				// The state is stored before posting, so the runnable sees the user as logged in.
				mHandler.post(handler);
			}
		}

		@Override
		public void onSforceError(ApiFault apiFault) {
			if (isAlive) {
				Log.d(TAG, "onSforceError, Salesforce Login Failed");
				// failed to log in to salesforce server. set flag to
				// login_failed
				salesforceLogInError = LOGIN_FAILED_DIALOG;
				// The error kind and the state are both written before posting, so the runnable
				// picks the matching dialog.
				setSalesforceLoggedIn(false);
				mHandler.post(handler);
			}
		}

		@Override
		public void onException(Exception e) {
			if (isAlive) {
				Log.d(TAG, "onException, Salesforce Login Failed");
				// network failure. Display
				// no network dialog now.
				salesforceLogInError = NO_NETWORK_DIALOG;
				setSalesforceLoggedIn(false);
				mHandler.post(handler);
			}
		}

		// use this function to cancel response request
		public void cancelRequest() {
			isAlive = false;
		}

		public void setRequest() {
			isAlive = true;
		}

	}

	/**
	 * Check whether SalesForce setting has been enabled in Settings.
	 * 
	 * @return true if salesforce integration is enabled
	 */
	public boolean isSalesForceEnable() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// Defaults to true when the key is absent, unlike the reads in onCreate and onKeyDown.
		boolean isSalesForceEnable = preferences.getBoolean(
				PreferenceNames.EnableSalesForceIntegration, true);

		return isSalesForceEnable;

	}

	/**
	 * @param ctx
	 *            context used to read the default preferences
	 * @return true if the stored login status is logged in
	 */
	public static boolean isSalesforceLoggedIn(Context ctx) {
		// False when no login state has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				(login_status), false);
	}

	public void setSalesforceLoggedIn(boolean state) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		preferences.edit();
		// save the login status into preference variable
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(login_status, state);
		// commit writes synchronously and notifies registered listeners, this activity among them.
		editor.commit();
	}

	/**
	 * When the user pushes back with salesforce integration enabled, some
	 * credentials set and not yet logged in, log in to salesforce.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back either leaves normally or starts a login and keeps the screen, depending on the
		// enable flag, the credentials and the stored login state.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

			boolean salesforceIntegrationEnabled = preferences.getBoolean(
					PreferenceNames.EnableSalesForceIntegration, false);
			// update user name, password and security token
			username = preferences.getString(PreferenceNames.sforceUsername, "");
			password = preferences.getString(PreferenceNames.sforcePassword, "");
			token = preferences.getString(PreferenceNames.sforceToken, "");

			// if salesforce integration check box not enabled, then go back.
			if (!salesforceIntegrationEnabled) {
				return super.onKeyDown(keyCode, event);
			}

			// If all of username, password and token are empty, then go back.
			if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)
					&& TextUtils.isEmpty(token)) {
				// With all three credentials blank no login is attempted.
				return super.onKeyDown(keyCode, event);
			} else { // if user has logged in, then go back too.
				// The first test always holds here, since the disabled case returned above; with a
				// stored login the key falls through to the default handling below.
				if (salesforceIntegrationEnabled
						&& !isSalesforceLoggedIn(getBaseContext())) {
					// now use stored credentials to login
					ConnectorConfig parameters = new ConnectorConfig(username,
							password, token);
					// Shown before the call so the handler runnable always has a dialog to
					// dismiss.
					displayProgressDialog();
					mLoginlistener = new SForceLoginResponseListener();
					mLoginlistener.setRequest();
					try {
						Salesforce.login(parameters, mLoginlistener);
					} catch (Exception e) {
						Log.e(TAG, "salesforce login failed");
						mLoginlistener.cancelRequest();
						salesforceLogInError = NO_NETWORK_DIALOG;
						mHandler.post(handler);
					}
					// Consumes back; the screen stays until the login response, and success closes
					// it through the preference listener.
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
