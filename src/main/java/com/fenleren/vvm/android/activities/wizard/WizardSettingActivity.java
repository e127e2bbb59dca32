/*
 * Collects PDN, PIN and organization id, stores them in default shared preferences and validates
 * them against the messaging web service before the wizard moves on. Text changes in the three
 * fields keep the Next button's enabled state current. Pressing Next saves the values and starts a
 * ValidationAsyncTask. Its background step performs a handshake, stores C2DM settings and decides
 * whether a PIN change or a greeting page must come next. Its UI-thread result either shows an
 * error dialog or calls onChangePassword or onValidationSucceeded. Only one validation task is
 * kept: starting a new one cancels the previous one.
 */
package com.fenleren.vvm.android.activities.wizard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.exceptions.RequestNotSupportedException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;
import com.fenleren.android.webservices.password.PasswordService;
import com.fenleren.android.webservices.password.PasswordSpec;
import com.fenleren.android.webservices.password.entities.PasswordPolicy;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.dialogs.ErrorDialog;
import com.fenleren.vvm.android.contacts.ContactMerger;
import com.fenleren.vvm.android.exceptions.ErrorMessage;
import com.fenleren.vvm.android.exceptions.Exception2MessageMap;
import com.fenleren.vvm.android.misc.MessagingHelper;
import com.fenleren.vvm.android.misc.PasswordHelper;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;
import com.fenleren.vvm.android.services.connectivity.ConnectivityTracker;
import com.fenleren.vvm.android.services.web.MessagingService;

public class WizardSettingActivity extends BaseWizardActivity {
    private static final String TAG = Tags.getTag(WizardSettingActivity.class);

    /**
     * Fires on every edit of any of the three fields, so the Next state never lags behind the
     * field contents.
     */
    private TextWatcher m_textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onUpdateNextState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private EditText m_pdnField;
    private EditText m_pinField;
    private EditText m_orgIdField;
    private ValidationAsyncTask m_validationTask;
    
    private ContactMerger contact_merger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.wizard_settings_title);

        setSupportText(R.id.support_text_view);

        m_pdnField = (EditText) findViewById(R.id.pdn_field);
        m_pinField = (EditText) findViewById(R.id.pin_field);
        m_orgIdField = (EditText) findViewById(R.id.org_id_field);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        m_pdnField.addTextChangedListener(m_textWatcher);
        // The listener is attached before setText, so restoring the saved value already runs
        // onUpdateNextState. Both fields it reads are assigned above, so that call finds no null
        // field.
        m_pdnField.setText(preferences.getString(PreferenceNames.Pdn, ""));

        m_pinField.addTextChangedListener(m_textWatcher);
        m_pinField.setText(preferences.getString(PreferenceNames.Pin, ""));

        // If any inserted chunk contains a space, the whole chunk is dropped, not just the space.
        // For example, pasting "12 34" inserts nothing. Returning null accepts the input
        // unchanged.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (' ' == source.charAt(i)) {
                        return "";
                    }
                }
                return null;
            }
        };
        m_pinField.setFilters(new InputFilter[] { filter });
        
        // Restrict the PIN field to digits unless non-numeric PINs are allowed
        if (!getResources().getBoolean(R.bool.allow_non_numeric_pin))
        {
            // With both arguments false, only the digits 0-9 are accepted, with no sign and no
            // decimal point.
            m_pinField.setKeyListener(new DigitsKeyListener(false, false));
        }

        m_orgIdField.addTextChangedListener(m_textWatcher);

        // Lets read organization-id from the preferences and fallback
        // use the one given in the R.string.
        String orgId = getString(R.string.default_organization);
        // A stored organization, even an empty one, takes priority over the resource default. The
        // default is used only when the key is absent.
        if(preferences.contains(PreferenceNames.Organization)) {
            orgId = preferences.getString(PreferenceNames.Organization, "");
        }
        m_orgIdField.setText(orgId);

        // Hiding the layout does not clear the field, so its value is still saved in
        // onNextClicked.
        if (!getResources().getBoolean(R.bool.use_org_id)) {
            // Hide organization layout.
            View orgIdLayout = findViewById(R.id.wizard_settings_org_id_layout);
            if (orgIdLayout != null) {
                orgIdLayout.setVisibility(View.GONE);
            }
        }

        // Evaluated once more after all fields are filled in, so Next starts in the correct state.
        onUpdateNextState();
    }

    protected void onUpdateNextState() {
        String pdn = m_pdnField.getText().toString();
        String pin = m_pinField.getText().toString();

        // The organization id plays no part here. Only PDN and PIN must have a value for Next to
        // be enabled.
        boolean enabled = Strings.hasValue(pdn) && Strings.hasValue(pin);

        setNextEnabled(enabled);
    }

    @Override
    protected View onCreateWizardContentView() {
        return LayoutInflater.from(this).inflate(R.layout.wizard_settings, null);
    }

    @Override
    protected void onNextClicked() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Read values.
        String pdn = m_pdnField.getText().toString();
        String pin = m_pinField.getText().toString();
        String orgId = m_orgIdField.getText().toString();

        // Remark: If we have no server-endpoint configured we automatically
        // set the build-time one.

        if (preferences.getString(PreferenceNames.ServerEndpoint, null) == null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PreferenceNames.ServerEndpoint, getString(R.string.default_endpoint));
            editor.commit();
        }

        // Save preference settings.
        SharedPreferences.Editor editor = preferences.edit();

        // The values are saved before validation, so they survive a failed attempt, and onCreate
        // restores them when the page is reopened.
        editor.putString(PreferenceNames.Pdn, pdn);
        editor.putString(PreferenceNames.Pin, pin);
        editor.putString(PreferenceNames.Organization, orgId);
        editor.commit();

        validate();
    }

    /**
     * Do a validation if we find the supplied server-endpoint / credentials supply
     * valid connectivity.
     */
    protected void validate() {
        // cancel(true) makes AsyncTask skip onPostExecute for the old task. This way only the
        // newest task's result decides navigation.
        if (m_validationTask != null) {
            m_validationTask.cancel(true);
        }

        m_validationTask = new ValidationAsyncTask();
        m_validationTask.execute();
    }

    /**
     * Opens Change-Password activity.
     */
    protected void onChangePassword() {
        Intent myIntent = new Intent(this, WizardChangePasswordActivity.class);
        startNextActivity(myIntent);
    }

    /**
     * A greeting page intent takes precedence. Without one, the call forwarding info page is shown
     * when call forwarding is enabled. Otherwise the configuration is finished here and the wizard
     * is marked completed.
     */
    protected void onValidationSucceeded(Intent greetingsPageIntent) {
        if (greetingsPageIntent != null) {
            startNextActivity(greetingsPageIntent);
        } else {
        	if (WizardHelper.isCallForwardingEnabled(this))
        	{
        		Intent intent = new Intent(this, CallForwardingInfoActivity.class);
        		intent.putExtra("configure_activity", true);
        		startNextActivity(intent);
        	}
        	else
        	{
	            WizardHelper.initialConfigDone(this);
	
	            markWizardCompleted();
        	}
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Async Task for validating supplied PDN/PIN and ORG-ID.
     *
     */
    class ValidationAsyncTask extends AsyncTask<Object ,Object, WebServiceException> {
        /**
         * These fields are set in doInBackground and read in onPostExecute. AsyncTask makes the
         * background writes visible on the UI thread.
         */
        AlertDialog m_progressDialog;
        Intent m_greetingsPageIntent = null;
        boolean m_changePassword = false;

        @Override
        protected void onPreExecute() {
            m_progressDialog = new ProgressDialog(WizardSettingActivity.this);

            m_progressDialog.setTitle(R.string.wizard_settings_validation_dlg_title);
            m_progressDialog.setMessage(getString(R.string.wizard_settings_validation_dlg_msg));

            String cancelLabel = getString(R.string.cancel);
            // The Cancel button cancels the task, so onCancelled dismisses the dialog and no
            // navigation or error dialog follows.
            m_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                }
            });

            m_progressDialog.show();
        }

        @Override
        protected WebServiceException doInBackground(Object... params) {
            Context ctx = WizardSettingActivity.this;
            MessagingService messagingService = MessagingHelper.getMessagingService(ctx);

            // Reset at the start of each run so that a run ending in an exception never leaves a
            // stale true value.
            m_changePassword = false;

            try {
                boolean passwordManagementSupported = false;
                // These defaults are stored unchanged when the handshake returns no server or
                // account settings.
                int c2dmSupported = 2;
                String c2dmAccountId = "";

                // Perform a handshake with the web service.
                HandshakeResult handshake = messagingService.handshake();

                HandshakeResult.ServerSettings serverSettings = handshake.getServerSettings();
                HandshakeResult.AccountSettings accountSettings = handshake.getAccountSettings();

                // Check is the server supports password management and the c2dm settings.
                if (serverSettings != null) {
                    passwordManagementSupported = serverSettings.isPasswordManagementSupported();
                    c2dmSupported = serverSettings.isC2dmSupported();
                }

                if (accountSettings != null) {
                    c2dmAccountId = accountSettings.getC2DMAccountId();
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor editor = prefs.edit();
                // The C2DM values are stored whether or not a password change follows.
                editor.putInt("serverSupportedC2DM", c2dmSupported);
                // A null account id is stored as an empty string, so readers of this key never get
                // null from a present entry.
                editor.putString("C2DMAccountId",
                        (c2dmAccountId == null) ? "" : c2dmAccountId);
                editor.commit();

                // If the server supports it, check if we have to display the
                // change-password-screen.
                if (passwordManagementSupported) {
                    // Check id user already did a password change, so we do not jump into
                    // the endless loop again.
                    prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                    // This flag stops the wizard from sending the user to the change-password page
                    // again once a change was made in the wizard.
                    boolean passwordChangeDoneInWizard = prefs.getBoolean(
                            "passwordChangeDoneInWizard", false);

                    // Check the password-policy.
                    PasswordService passwordService = PasswordHelper.getPasswordService(ctx);
                    PasswordPolicy policy = passwordService.queryPasswordPolicy(null,
                            PasswordSpec.PasswordName.TUI_PIN);

                    // only change the PIN if
                    // - the user may set it via the TUI
                    // - it was not already changed in the wizard
                    // - the PIN definitely expired
                    if (policy.isUserMaySet() && !passwordChangeDoneInWizard &&
                            policy.getPasswordState() == PasswordSpec.PasswordState.PASSWORD_EXPIRED) {
                        m_changePassword = true;
                    }
                }

            } catch (RequestNotSupportedException e) {
                // fallback for old servers: load the messages instead
                try {
                    // When a request is not supported, loading messages serves as the connectivity
                    // check, and only its failure is reported. Steps after the point of the throw
                    // are skipped.
                    messagingService.loadMessages();
                } catch (WebServiceException ex) {
                    return ex;
                }

            } catch (WebServiceException e) {
                // Any other service failure ends the run, and the exception is passed to
                // onPostExecute as the error.
                return e;
            }

            // Skip the greeting check when the password must be changed first.
            if (!m_changePassword) {
                // The greeting check runs only when no PIN change is pending. After the fallback
                // path, m_changePassword is always false, so the check runs.
                m_greetingsPageIntent = WizardHelper.isGreetingPageRequired(ctx);
            }

            // Null signals success to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(WebServiceException ex) {

            // Dismissed before anything else, so it closes on both the error and the success path.
            m_progressDialog.dismiss();

            Context ctx = WizardSettingActivity.this;

            if (ex != null) {
                ErrorMessage errorMessage = Exception2MessageMap.getMessage(ex);

                // When airplane mode is on and there is no connectivity, the mapped service error
                // is replaced with the airplane-mode message, because that is the likelier cause.
                if (ConnectivityTracker.isAirplaneModeOn(ctx) &&
                        !ConnectivityTracker.hasConnectivity(ctx)) {
                    String shortMsg = WizardSettingActivity.this.getString(
                            R.string.error_service_unavailable_airplane_mode);

                    String detailMsg = WizardSettingActivity.this.getString(
                            R.string.error_service_unavailable_airplane_mode_detail);

                    ErrorMessage airplaneErrorMessage =  new ErrorMessage(shortMsg, detailMsg);
                    
                    errorMessage = airplaneErrorMessage;
                }

                ErrorDialog errDlg = new ErrorDialog(WizardSettingActivity.this, errorMessage, false);
                errDlg.show();
            } else {
                // The PIN change takes priority. The greeting intent is null in that case anyway,
                // because it was never computed.
                if (m_changePassword) {
                    onChangePassword();
                } else {
                    onValidationSucceeded(m_greetingsPageIntent);
                }
            }
        }

        /**
         * After a cancel, AsyncTask calls this instead of onPostExecute, so only the dialog needs
         * closing.
         */
        @Override
        protected void onCancelled() {
            // just dismiss the dialog
            m_progressDialog.dismiss();
        }
    }
}
