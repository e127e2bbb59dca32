/*
 * Shows a choice of sharing one voicemail message by email or SMS. onCreate loads the message
 * whose id arrives in the "CurrentActivatedId" intent extra through BrowseController, finishes at
 * once when no message is found, and wires the three buttons to onClick. onClick runs the chosen
 * share and then finishes the activity. The email is addressed to the sender's identity after
 * merging it with local contact data, and its body can quote the transcription. SMS goes only to a
 * sender number made of digits.
 */
package com.fenleren.vvm.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.contacts.ContactMerger;
import com.fenleren.vvm.android.contacts.ContactMergerFactory;
import com.fenleren.vvm.android.controller.BrowseController;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.misc.Platform;

public class ShareMessageActivity extends Activity implements View.OnClickListener {

    private static final String TAG = Tags.getTag(ShareMessageActivity.class);

    private BrowseController mController;

    private String mNewActivatedId;

    private ContactMerger contactMerger;
    private Message mMessage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_message);

        mNewActivatedId = getIntent().getStringExtra("CurrentActivatedId");

        mController = new BrowseController(this);

        contactMerger = ContactMergerFactory.getContactMerger(this);

        // An empty or missing id skips loading, which leaves mMessage null so the check below
        // finishes the activity.
        if (!TextUtils.isEmpty(mNewActivatedId)) {
            mMessage = mController.loadMessage(mNewActivatedId);
        }
        if (mMessage == null) {
            finish();
            return;
        }

        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.sms).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        final String phoneNumber = mMessage.getSender().getPhoneNumber();
        // The SMS button is hidden only when a number exists and has non-digit characters, e.g.
        // "+15551234"; an empty number keeps it visible, and shareBySMS then sends nothing.
        if (Strings.hasValue(phoneNumber)) {
            if (!TextUtils.isDigitsOnly(phoneNumber)) {
                findViewById(R.id.sms).setVisibility(View.GONE);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email:
                shareByEmail();
                break;
            case R.id.sms:
                shareBySMS();
                break;
        }

        // Every click, including cancel or any other id, closes the activity after the share call
        // returns.
        finish();
    }

    private void shareByEmail() {
        final String audioUri = mController.getMessageAudioPath(mMessage.getId());
        final ContactIdentity identity = contactMerger.mergeWithLocalData(this, mMessage.getSender()).getMergedIdentity();
        // The subject starts with "RE: " when no audio path is returned and "FW: " when one is,
        // and the date uses the device's date format.
        final String subject = (audioUri == null ? "RE: " : "FW: ") + "Voicemail from " + identity.getBestRepresentation() +
                " on " + DateFormat.getDateFormat(this).format(mMessage.getSendingDate());

        String text = "";
        // The body quotes the transcription only when transcriptions are enabled and the message
        // has one; otherwise the email text stays empty.
        if (mController.transcriptionsEnabled() && mMessage.hasTranscription()) {
            text = identity.getBestRepresentation() + " " + getString(R.string.quote_prefix) + ":\n" + mMessage.getTranscription();
        }

        Platform.sendEmail(this, identity.getEmailAddress(), subject, text, audioUri);
    }
    
    private void shareBySMS() {
        final String phoneNumber = mMessage.getSender().getPhoneNumber();
        // This repeats the digit-only check from onCreate, so a number that holds a plus sign or
        // spaces is never passed to the SMS sender.
        if (Strings.hasValue(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber)) {
            Platform.sendSms(this, phoneNumber);
        }
    }


    @Override
    protected void onDestroy() {
        mController = null;
        mNewActivatedId = null;
        contactMerger = null;
        mMessage = null;

        super.onDestroy();
    }
}
