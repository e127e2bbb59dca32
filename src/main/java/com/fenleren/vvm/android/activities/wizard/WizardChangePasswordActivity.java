/*
 * Collects the current PIN and a new PIN typed twice, checks them on every keystroke, and sends
 * the change to a password web service in the background. onCreate attaches one shared TextWatcher
 * to all three fields, and it reruns onUpdateState, which resets title colours and the error line
 * and then enables Next only when every check passes. Next starts a ChangePasswordAsyncTask. On
 * success it stores the new PIN under PreferenceNames.Pin, and onPasswordChanged then picks the
 * greeting page, the call forwarding page or wizard completion. The "initialConfigurationDone"
 * preference decides whether Prev is shown and whether Back does anything.
 */
package com.fenleren.vvm.android.activities.wizard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenleren.android.common.utils.Objects;
import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.password.PasswordService;
import com.fenleren.android.webservices.password.PasswordSpec;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.dialogs.ErrorDialog;
import com.fenleren.vvm.android.exceptions.ErrorMessage;
import com.fenleren.vvm.android.exceptions.Exception2MessageMap;
import com.fenleren.vvm.android.misc.PasswordHelper;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;

public class WizardChangePasswordActivity extends BaseWizardActivity
{
    EditText m_oldPassword;

    EditText m_newPassword, m_newPassword2;

    /**
     * Filled in onCreate from the titles' original colours, so onUpdateState can undo the error or
     * warning tint it applied on an earlier pass.
     */
    ColorStateList m_oldPasswordTitleDefaultColors, m_newPasswordTitleDefaultColors, m_newPassword2TitleDefaultColors;

    TextView m_oldPasswordTitle, m_newPasswordTitle, m_newPassword2Title;

    TextView m_errorMessage;

    CheckBox m_showPasswordCheckBox;

    /**
     * Holds the latest request only; changePassword cancels it before replacing it.
     */
    ChangePasswordAsyncTask m_changePasswordAsyncTask;

    /**
     * A single watcher is shared by the three fields, so a change in any of them revalidates all
     * three through onUpdateState.
     */
    private TextWatcher m_textWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            onUpdateState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // change title text
        setTitleText(R.string.wizard_change_password_title);

        m_errorMessage = (TextView) findViewById(R.id.error_message_text);
        m_showPasswordCheckBox = (CheckBox) findViewById(R.id.show_passwords);
        m_oldPasswordTitle = (TextView) findViewById(R.id.old_password_title);
        m_newPasswordTitle = (TextView) findViewById(R.id.new_password_title);
        m_newPassword2Title = (TextView) findViewById(R.id.new_password2_title);

        // These must be read before the first onUpdateState call, because that method restores
        // them on every pass.
        m_oldPasswordTitleDefaultColors = m_oldPasswordTitle.getTextColors();
        m_newPasswordTitleDefaultColors = m_newPasswordTitle.getTextColors();
        m_newPassword2TitleDefaultColors = m_newPassword2Title.getTextColors();

        m_oldPassword = (EditText) findViewById(R.id.old_password);
        m_newPassword = (EditText) findViewById(R.id.new_password);
        m_newPassword2 = (EditText) findViewById(R.id.new_password2);
        // The listeners are attached before onSetAndHideOldPassword fills the old field, so that
        // fill also triggers validation.
        m_oldPassword.addTextChangedListener(m_textWatcher);
        m_newPassword.addTextChangedListener(m_textWatcher);
        m_newPassword2.addTextChangedListener(m_textWatcher);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This is the same preference key that onBackPressed reads; Prev is hidden until
        // first-time setup has finished.
        boolean initialConfigurationDone = prefs.getBoolean("initialConfigurationDone",
                false);
        if (initialConfigurationDone)
            setPrevVisibility(View.VISIBLE);
        else
            setPrevVisibility(View.GONE);

        // Alphanumeric input settings
        final Resources res = getResources();
        final boolean allowNonNumericPin = res.getBoolean(R.bool.allow_non_numeric_pin);

        if (!allowNonNumericPin)
        {
            // With sign and decimal both false, these fields accept only digits.
            m_oldPassword.setKeyListener(new DigitsKeyListener(false, false));
            m_newPassword.setKeyListener(new DigitsKeyListener(false, false));
            m_newPassword2.setKeyListener(new DigitsKeyListener(false, false));
        }

        // With all fields empty, this disables Next and shows the empty-old-password error
        // straight away.
        onUpdateState();
        // Runs before the checkbox listener is attached, so masking the fields and unchecking the
        // box here does not go back through the listener.
        setShowPasswords(false);
        m_showPasswordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setShowPasswords(isChecked);
            }
        });

        // Runs last, after the watcher and the masking are in place, so the stored PIN is masked
        // and revalidated.
        onSetAndHideOldPassword();
    }

    /**
     * When a PIN is stored, it fills the old field with it and hides that row, so the user only
     * types the new PIN twice. With no stored PIN, the row stays visible and empty.
     */
    protected void onSetAndHideOldPassword()
    {
        Context ctx = this;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        
        // set old password from preferences
        String pin = prefs.getString(PreferenceNames.Pin, null);
        if (pin != null)
        {
            m_oldPassword.setText(pin);
            
            //hide old password layout too
            findViewById(R.id.old_password_layout).setVisibility(View.GONE);
        }

    }

    @Override
    protected View onCreateWizardContentView()
    {
        View content = LayoutInflater.from(this).inflate(R.layout.wizard_change_password, null);
        return content;
    }

    /**
     * The checks run in order and the first failure wins. For example, old "1234" and new "1234"
     * stops at the third check and turns the new title red. Old "1111" against a stored "1234",
     * with "5678" typed twice, passes every check, but the mismatch with the stored PIN only shows
     * a warning and leaves Next enabled.
     */
    protected void onUpdateState()
    {
        // Next starts disabled on every pass, and only the final branch turns it back on.
        setNextEnabled(false);
        m_oldPasswordTitle.setTextColor(m_oldPasswordTitleDefaultColors);
        m_newPasswordTitle.setTextColor(m_newPasswordTitleDefaultColors);
        m_newPassword2Title.setTextColor(m_newPassword2TitleDefaultColors);
        clearError();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when no PIN is stored, in which case any non-empty old entry differs and draws the
        // warning.
        String curPassword = prefs.getString(PreferenceNames.Pin, null);

        String oldPassword = m_oldPassword.getText().toString();
        String newPassword = m_newPassword.getText().toString();
        String newPassword2 = m_newPassword2.getText().toString();

        Resources res = getResources();
        final int errorColor = res.getColor(R.color.error);
        final int warningColor = res.getColor(R.color.warning);
        if (!Strings.hasValue(oldPassword))
        {
            m_oldPasswordTitle.setTextColor(errorColor);
            setError(R.string.wizard_change_password_error_empty_old_passowrd);
        }
        else if (!Strings.hasValue(newPassword))
        {
            m_newPasswordTitle.setTextColor(errorColor);
            setError(R.string.wizard_change_password_error_empty_new_passowrd);
        }
        else if (Objects.equal(oldPassword, newPassword))
        {
            m_newPasswordTitle.setTextColor(errorColor);
            setError(R.string.wizard_change_password_error_new_old_password);
        }
        else if (!Objects.equal(newPassword, newPassword2))
        {
            m_newPassword2Title.setTextColor(errorColor);
            setError(R.string.wizard_change_password_error_password_mismatch);
        }
        else
        {
            setNextEnabled(true);

            if (!Objects.equal(curPassword, oldPassword))
            {
                m_oldPasswordTitle.setTextColor(warningColor);
                setError(R.string.wizard_change_password_error_bad_old_password, warningColor);
            }
        }
    }

    /**
     * A null transformation shows plain text. Moving the selection to the text length keeps the
     * cursor at the end after the field is redrawn.
     */
    protected void setShowPasswords(boolean show)
    {
        EditText[] fields = new EditText[] {m_oldPassword, m_newPassword, m_newPassword2};
        for (EditText field : fields)
            if (show)
            {
                field.setTransformationMethod(null);
                field.setSelection(field.getText().length());
            }
            else
            {
                field.setTransformationMethod(new PasswordTransformationMethod());
                field.setSelection(field.getText().length());
            }
        // Keeps the box in step when this is called from code. When the listener calls it, the box
        // already holds this state, so no second change event fires.
        m_showPasswordCheckBox.setChecked(show);
    }

    /**
     * The overloads chain: a resource id gets the default error colour, a resource plus colour is
     * resolved to a string, and the string form updates the view.
     */
    protected void setError(int msg)
    {
        setError(msg, getResources().getColor(R.color.error));
    }

    protected void setError(int msg, int color)
    {
        setError(getString(msg), color);
    }

    protected void setError(String msg, int color)
    {
        m_errorMessage.setVisibility(View.VISIBLE);
        m_errorMessage.setTextColor(color);
        m_errorMessage.setText(msg);
    }

    protected void clearError()
    {
        m_errorMessage.setVisibility(View.GONE);
        m_errorMessage.setText("");
    }

    @Override
    protected void onNextClicked()
    {
        changePassword();
    }

    /**
     * The result is the WebServiceException raised by the request, or null when the PIN change
     * went through.
     */
    class ChangePasswordAsyncTask extends AsyncTask<Object, Object, WebServiceException>
    {
        AlertDialog m_progressDialog;

        /**
         * Set in doInBackground on success and read in onPostExecute to choose the next page.
         */
        Intent m_greetingsPageIntent = null;
        
        @Override
        protected void onPreExecute()
        {
            // Show progress dialog
            m_progressDialog = new ProgressDialog(WizardChangePasswordActivity.this);
            m_progressDialog.setTitle(R.string.wizard_change_password_progress_dlg_title);
            m_progressDialog.setMessage(getString(R.string.wizard_change_password_progress_dlg_msg));
            m_progressDialog.show();
        }

        @Override
        protected WebServiceException doInBackground(Object... params)
        {
            Context ctx = WizardChangePasswordActivity.this;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // The old field holds the stored PIN when onSetAndHideOldPassword filled it.
            final String pin = WizardChangePasswordActivity.this.m_oldPassword.getText().toString();
            final String newPin = WizardChangePasswordActivity.this.m_newPassword.getText().toString();
            final PasswordService passwordService = PasswordHelper.getPasswordService(ctx, pin);
            try
            {
                // The new PIN is written to preferences and analytics only after this call
                // returns; a thrown WebServiceException skips both and is returned.
                passwordService.setPassword(null, PasswordSpec.PasswordName.TUI_PIN, pin, newPin);
                // Save new PIN to shared preferences
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PreferenceNames.Pin, newPin);
                editor.commit();
                
                // Google Analytics
                if (WizardHelper.getGoogleAnalyticsTracker(WizardChangePasswordActivity.this)!=null){
	                WizardHelper.getGoogleAnalyticsTracker(WizardChangePasswordActivity.this).trackEvent(
	                 		"Setting Related Event", 
	                 		getString(R.string.user_changed_password),
	                 		prefs.getString(PreferenceNames.Pdn,""), 0);
                }
            }
            catch (WebServiceException e)
            {
                return e;
            }
            
            //check if greeting page required
            m_greetingsPageIntent = WizardHelper.isGreetingPageRequired(ctx);
            
            return null;
        }

        @Override
        protected void onPostExecute(WebServiceException ex)
        {
            Context ctx = WizardChangePasswordActivity.this;
            // Dismissed on both paths before an error dialog appears or the wizard moves on.
            m_progressDialog.dismiss();
            if (ex != null)
            {
                // Maps the exception to a user message; the activity stays on this page so the
                // user can press Next again.
                ErrorMessage errorMessage = Exception2MessageMap.getMessage(ex);
                ErrorDialog errDlg = new ErrorDialog(WizardChangePasswordActivity.this, errorMessage);
                errDlg.show();
            }
            else
            {
            	// Runs before onPasswordChanged, which routes to the next page.
            	WizardHelper.PasswordChangeDoneInWizard(ctx);
            	
            	//check flow here
            	onPasswordChanged(m_greetingsPageIntent);
            }

        }

        @Override
        protected void onCancelled()
        {
            m_progressDialog.dismiss();
        }
    }

    /**
     * cancel(false) lets a running request finish, but AsyncTask then calls onCancelled instead of
     * onPostExecute, so only the newest task moves the wizard on.
     */
    protected void changePassword()
    {
        // Start password change request
        if (m_changePasswordAsyncTask != null)
            m_changePasswordAsyncTask.cancel(false);
        m_changePasswordAsyncTask = new ChangePasswordAsyncTask();
        m_changePasswordAsyncTask.execute();
    }

    /**
     * A non-null greeting intent wins. Otherwise, when call forwarding is enabled,
     * CallForwardingInfoActivity opens with "configure_activity" set true. Otherwise initial
     * configuration is marked done and the wizard completes.
     */
    protected void onPasswordChanged(Intent greetingsPageIntent)
    {
	    	if (greetingsPageIntent!=null)
	    	{
	    		//greetings page required. start it
	    		startNextActivity(greetingsPageIntent);
	    	}
	    	else
	    	{
	    		//no need for greetings page
	    		if (WizardHelper.isCallForwardingEnabled(this))
	    		{
	        		//Call forwarding enabled. Start call forwarding page
	            	Intent intent = new Intent(this, CallForwardingInfoActivity.class);
	            	intent.putExtra("configure_activity", true);
	        		startNextActivity(intent);
	    		}
	    		else
	    		{
	    			//no need for call forwarding page.
	    			WizardHelper.initialConfigDone(this);
	            	//finish activity
	            	markWizardCompleted();
	    		}
	    	}
    }

    /**
     * Until "initialConfigurationDone" is true, Back is swallowed and the user stays on this page.
     */
    @Override
    public void onBackPressed()
    {
        // If we are still configuring, do not allow going back
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean initialConfigurationDone = prefs.getBoolean("initialConfigurationDone",
                false);
        if (initialConfigurationDone)
            super.onBackPressed();
    }
}
