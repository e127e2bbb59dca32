/*
 * Shows an error title and detail text in a dialog with a dismiss button, a support call button
 * and a mail-report button. The text lives in two fields that the constructors or setErrorText
 * fill, onCreate copies into the views, and instance-state save and restore carry across
 * recreation. setErrorText may run before or after onCreate because it only touches the text view
 * once that view exists. The call button is hidden when the constructor flag is false or the
 * phone-number resource is blank, and the mail button when the address resource is blank. Each
 * button closes the dialog after its action.
 */
package com.fenleren.vvm.android.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.exceptions.ErrorMessage;
import com.fenleren.vvm.android.misc.Platform;

/**
 * A Simple Dialog to report an Error
 */
public class ErrorDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = Tags.getTag(ErrorDialog.class);
	/**
	 * The keys carry the class name as a prefix, for example
	 * "com.fenleren.vvm.android.activities.dialogs.ErrorDialog.title", so they cannot collide with
	 * entries the base Dialog puts in the same bundle.
	 */
	private static final String TITLE_KEY = ErrorDialog.class.getName()
			+ ".title";
	private static final String ERROR_TEXT_KEY = ErrorDialog.class.getName()
			+ ".error";

	private TextView m_errorTextView;

	String m_title;
	String m_error;
	/**
	 * Only the four-argument constructor changes this; onCreate reads it once, so it must be set
	 * before the dialog is first shown.
	 */
	private boolean isCallbuttonVisible = true;

	public ErrorDialog(Context context, String title, String error) {
		super(context);
		m_title = title;
		m_error = error;
	}

	public ErrorDialog(Context context) {
		this(context, null, null);
	}

	/**
	 * msg must not be null because both descriptions are read from it; the short one becomes the
	 * title and the detailed one the body text.
	 */
	public ErrorDialog(Context context, ErrorMessage msg) {
		this(context, msg.getShortDescription(), msg.getDetailedDescription());
	}

	public ErrorDialog(Context context, ErrorMessage msg, boolean isvisible) {
		this(context, msg.getShortDescription(), msg.getDetailedDescription());
		isCallbuttonVisible = isvisible;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_dialog);

		setTitle(m_title);

		// dismiss button
		Button dismissButton = (Button) findViewById(R.id.dismiss_button);
		dismissButton.setOnClickListener(this);

		// support call button
		Button callButton = (Button) findViewById(R.id.support_call_button);
		// The resource check further down can also hide this button when the flag is true, but
		// nothing shows it again once the flag has hidden it.
		if (!isCallbuttonVisible) {
			callButton.setVisibility(View.GONE);
		}
		callButton.setOnClickListener(this);

		// mail report button
		Button mailButton = (Button) findViewById(R.id.support_mail_button);
		mailButton.setOnClickListener(this);

		m_errorTextView = (TextView) findViewById(R.id.error_text);
		m_errorTextView.setText(m_error);

		// if support phone number is missing, do not show call button
		String supportPhoneNumber = getContext().getString(
				R.string.support_phone_number);
		// Trimming first makes a resource that holds only spaces count as missing.
		if (!Strings.hasValue(supportPhoneNumber.trim())) {
			callButton.setVisibility(View.GONE);
		}

		// if support email address is missing, do not show email button
		String supportMailAddress = getContext().getString(
				R.string.support_email_address);
		if (!Strings.hasValue(supportMailAddress.trim())) {
			mailButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		// The number is read from resources again here rather than kept from onCreate; each action
		// branch ends in dismiss(), so the dialog closes after the call or report starts.
		switch (v.getId()) {

		case R.id.support_call_button:
			String number = getContext().getString(
					R.string.support_phone_number);
			if (number != null) {
				Platform.callPhone(getContext(), number);
			} else {
				Log.w(TAG, "Support phone number not set");
			}
			dismiss();
			break;

		case R.id.support_mail_button:
			// Hands the current context to the application's troubleshooting manager, which builds
			// the bug report.
			VvmApplication.getTroubleshootingManager().reportBug(getContext());
			dismiss();
			break;

		case R.id.dismiss_button:
			dismiss();
			break;
		}

	}

	/**
	 * Updates the Error Text
	 * 
	 * @param message
	 *            the {@link ErrorMessage} to show
	 */
	public final void setErrorText(ErrorMessage message) {
		setErrorText(message.getShortDescription(),
				message.getDetailedDescription());
	}

	public final void setErrorText(String title, String errorText) {
		m_title = title;
		m_error = errorText;
		setTitle(m_title);
		// The view is null until onCreate runs, and onCreate then applies the stored fields
		// itself, so an early call loses nothing.
		if (m_errorTextView != null) {
			m_errorTextView.setText(m_error);
		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// Either value may be null, for example after the no-argument-text constructor, and is
		// stored as such.
		state.putString(TITLE_KEY, m_title);
		state.putString(ERROR_TEXT_KEY, m_error);
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		m_title = savedInstanceState.getString(TITLE_KEY);
		m_error = savedInstanceState.getString(ERROR_TEXT_KEY);
		// Going through setErrorText refreshes both the title and the text view from the restored
		// values.
		setErrorText(m_title, m_error);
	}
}
