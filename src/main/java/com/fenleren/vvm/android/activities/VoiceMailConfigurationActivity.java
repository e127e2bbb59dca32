/*
 * Lets the user confirm or edit a voicemail number and returns it to the calling activity as a
 * result. onCreate fills the edit box from the stored PDN preference. OK puts the box's current
 * text under VOICEMAIL_NUMBER_KEY with RESULT_OK, and Cancel returns RESULT_CANCELED; both then
 * finish the activity. The lifecycle methods after onCreate only call the superclass.
 */
package com.fenleren.vvm.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.misc.PreferenceNames;

public class VoiceMailConfigurationActivity extends Activity {

    /**
     * Result extra key carrying the voicemail number for the Phone application
     */
    private static final String VOICEMAIL_NUMBER_KEY = "com.android.phone.VoicemailNumber";

    /**
     * Prefix added to a short stored PDN to form the voicemail access number
     */
    private static final String prefixNumber = "781839";

    private static final String TAG = Tags.getTag(VoiceMailConfigurationActivity.class);

    /**
     * EditText for getting the voicemail number
     */
    EditText mVoicemailNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws, and the left
        // icon can be set only after the feature is requested.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.voicemail_config_settings);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.phone);
        setTitle(R.string.configure_vociemail_setting_title);

        // Fill the Voicemail number Editbox field from the stored PDN, prefixed when it is short
        mVoicemailNumber = (EditText) findViewById(R.id.voice_mail_number_text);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // A PDN of 1 to 4 characters gets prefixNumber in front, e.g. "1234" is shown after those
        // prefix digits; an empty or longer value is shown as stored, and a missing preference
        // reads as "".
        if(settings.getString(PreferenceNames.Pdn, "").length() != 0 && settings.getString(PreferenceNames.Pdn, "").length() <= 4)
            mVoicemailNumber.setText(prefixNumber + settings.getString(PreferenceNames.Pdn, ""));
            else
                mVoicemailNumber.setText(settings.getString(PreferenceNames.Pdn, ""));

        Button okButton = (Button) findViewById(R.id.voice_mail_config_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent resultIntent = new Intent();

                // To update the result intent with the voice mail number
                String resultVoicemailNumber = mVoicemailNumber.getText().toString();
                Log.d(TAG, "Voicemail number sent in the result intent: "+ resultVoicemailNumber);
                resultIntent.putExtra(VOICEMAIL_NUMBER_KEY, resultVoicemailNumber);
                // The result is set before finish so the caller receives the extra.
                VoiceMailConfigurationActivity.this.setResult(RESULT_OK, resultIntent);
                VoiceMailConfigurationActivity.this.finish();
            }
        });

        // Cancel button to cancel config
        Button cancelButton = (Button) findViewById(R.id.voice_mail_config_cancel_button);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // No intent goes with the cancel result, so the caller gets no number.
                        VoiceMailConfigurationActivity.this.setResult(RESULT_CANCELED);
                        VoiceMailConfigurationActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
