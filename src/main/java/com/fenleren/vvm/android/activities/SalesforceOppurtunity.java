/*
 * Lets the user pick an opportunity from a list handed over by the starting intent and uploads the
 * current voicemail to it as a Salesforce Attachment record. A tap runs sendAudioData, which
 * builds the record and passes it to Salesforce.create with a response listener. The listener
 * writes the outcome into the static mState and posts the handler runnable. That runnable acts as
 * a small state machine: it dismisses the progress dialog, shows a success or failure alert, and
 * re-posts itself after a short delay so the idle state removes the alerts and finishes with
 * RESULT_OK. The listeners are armed in onCreate and disarmed in onDestroy.
 */
package com.fenleren.vvm.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.iharder.Base64;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.StringFormatter;
import com.fenleren.vvm.android.services.MessageContentManager;
import com.sforce.android.soap.partner.BaseResponseListener;
import com.sforce.android.soap.partner.Salesforce;
import com.sforce.android.soap.partner.fault.ApiFault;
import com.sforce.android.soap.partner.sobject.SObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a list of Oppurtunity, allow user to select one of the items and
 * attach the corresponding VVM message to the selected Oppurtunity.
 */
public class SalesforceOppurtunity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Receives the result of the audio attachment upload; each callback does nothing unless
	 * isAlive is set, otherwise it records the outcome in mState and posts the handler runnable so
	 * the dialog work runs through mHandler rather than inside the callback.
	 */
	public class SForceAudioResponseListener extends BaseResponseListener {
		/**
		 * Defaults to false; setRequest in onCreate sets it and cancelRequest in onDestroy clears
		 * it, so results arriving after the activity is destroyed are dropped.
		 */
		private boolean isAlive;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.sforce.android.soap.partner.BaseResponseListener#onComplete(java
		 * .lang.Object)
		 */
		@Override
		public void onComplete(Object sObjects) {
			if (isAlive){
			Log.d(TAG, "Audio data shared");
			mState = STATE_AUDIO_DATA_SUCCESS;
			mHandler.post(handler);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.sforce.android.soap.partner.BaseResponseListener#onSforceError
		 * (com.sforce.android.soap.partner.fault.ApiFault)
		 */
		@Override
		public void onSforceError(ApiFault apiFault) {
			if (isAlive){
			Log.d(TAG, ",onSforceError failed to share audio data");
			// A fault returned by the API and an exception raised during the call both lead to the
			// same failed state.
			mState = STATE_AUDIO_DATA_FAILED;
			mHandler.post(handler);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.sforce.android.soap.partner.BaseResponseListener#onException(java
		 * .lang.Exception)
		 */
		@Override
		public void onException(Exception exception) {
			if (isAlive){
			Log.d(TAG, "onException, failed to share audio data");
			mState = STATE_AUDIO_DATA_FAILED;
			mHandler.post(handler);
			}
		}

		public void cancelRequest(){
			this.isAlive = false;
		}
		
		public void setRequest(){
			this.isAlive = true;
		}
	}

	/**
	 * Same isAlive gating as the audio listener, but it reports the transcription states, which
	 * the handler runnable follows with an audio upload when audio is included.
	 */
	public class SForceTranscriptionResponseListener extends
			BaseResponseListener {
		private boolean isAlive;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.sforce.android.soap.partner.BaseResponseListener#onComplete(java
		 * .lang.Object)
		 */
		@Override
		public void onComplete(Object sObjects) {
			if(isAlive){
			Log.d(TAG, "Transcription data shared");
			mState = STATE_TRANSCRIPTION_DATA_SUCCESS;
			mHandler.post(handler);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.sforce.android.soap.partner.BaseResponseListener#onSforceError
		 * (com.sforce.android.soap.partner.fault.ApiFault)
		 */
		@Override
		public void onSforceError(ApiFault apiFault) {
			if(isAlive){
			Log.d(TAG, ",onSforceError failed to share transcription data");
			mState = STATE_TRANSCRIPTION_DATA_FAILED;
			mHandler.post(handler);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.sforce.android.soap.partner.BaseResponseListener#onException(java
		 * .lang.Exception)
		 */
		@Override
		public void onException(Exception exception) {
			if(isAlive){
			Log.d(TAG, "onException, failed to share transcription data");
			mState = STATE_TRANSCRIPTION_DATA_FAILED;
			mHandler.post(handler);
			}
			
		}
		public void cancelRequest(){
			this.isAlive = false;
		}

		public void setRequest(){
			this.isAlive = true;
		}
	}

	// Time out for Alert Dialog.
	private static final int ALERT_DIALOG_TIMEOUT = 400; // in Miliseconds

	/**
	 * Only distinctness matters: 2 and 5 mark an upload in flight and the handler runnable has no
	 * case for them, while 3, 4, 6 and 7 are outcomes it turns into an alert.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_SHARING_TRANSCRIPTION_DATA = 2;
	private static final int STATE_SHARING_AUDIO_DATA = 5;

	private static final int STATE_TRANSCRIPTION_DATA_SUCCESS = 3;
	private static final int STATE_TRANSCRIPTION_DATA_FAILED = 4;
	private static final int STATE_AUDIO_DATA_SUCCESS = 6;
	private static final int STATE_AUDIO_DATA_FAILED = 7;
	/**
	 * Static, so the value is shared by every instance of this activity within the process; the
	 * alert paths set it back to STATE_IDLE before the delayed finish.
	 */
	public static int mState = STATE_IDLE;

	/**
	 * Ids passed to showDialog and removeDialog; onCreateDialog builds the alert for each.
	 */
	private static final int SUCCESS_DIALOG = 8; // success dialog
	private static final int FAILED_DIALOG = 9; // failed dialog

	private static final String TAG = Tags.getTag(SalesforceOppurtunity.class);
	ListView mOppurtunityListView = null;
	ArrayAdapter<CharSequence> mOpputunityListAdapter = null;
	/**
	 * Parallel lists from the intent: a tapped row's position indexes oppIdList, so the name and
	 * id at the same index must describe the same opportunity.
	 */
	List<String> oppList = new ArrayList<String>();
	List<String> oppIdList = new ArrayList<String>();
	String targetName = null;
	String mActivatedMsgId = null;
	Message mCurrentMessage = null;
	/**
	 * Index of the tapped row; -1 until the first click.
	 */
	int mPosition = -1;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Created while the activity is constructed, so its posts run on the main thread's looper.
	 */
	Handler mHandler = new Handler();

	SForceTranscriptionResponseListener mTranscriptionResponseListener = new SForceTranscriptionResponseListener();
	SForceAudioResponseListener mAudioResponseListener = new SForceAudioResponseListener();

	Runnable handler = new Runnable() {

		public void run() {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			boolean includeAudio = prefs.getBoolean(
					PreferenceNames.sforceIncludeAudio, false);
			// Example: the audio upload succeeds, the listener sets state 6 and posts this; case 6
			// sets STATE_IDLE, dismisses the progress dialog, shows the success alert and re-posts
			// after 400 ms, and that second run removes both alerts and finishes with RESULT_OK.
			switch (mState) {
			case STATE_IDLE:

				// Drops both managed dialogs from the activity's dialog cache before finishing.
				removeDialog(SalesforceOppurtunity.SUCCESS_DIALOG);
				removeDialog(SalesforceOppurtunity.FAILED_DIALOG);
				setResult(RESULT_OK);
				finish();

				break;

			case STATE_TRANSCRIPTION_DATA_SUCCESS:
				// With audio included, a transcription result of either kind goes on to the audio
				// upload, whose listener then drives the alert.
				if (includeAudio) {
					sendAudioData();
				} else {
					mState = STATE_IDLE;
					mProgressDialog.dismiss();
					showDialog(SalesforceOppurtunity.SUCCESS_DIALOG);
					mHandler.postDelayed(handler, ALERT_DIALOG_TIMEOUT);
				}
				break;

			case STATE_TRANSCRIPTION_DATA_FAILED:
				if (includeAudio) {
					sendAudioData();
				} else {
					mState = STATE_IDLE;
					mProgressDialog.dismiss();
					showDialog(SalesforceOppurtunity.FAILED_DIALOG);
					mHandler.postDelayed(handler, ALERT_DIALOG_TIMEOUT);
				}
				break;

			case STATE_AUDIO_DATA_SUCCESS:
				mState = STATE_IDLE;
				mProgressDialog.dismiss();
				showDialog(SalesforceOppurtunity.SUCCESS_DIALOG);
				mHandler.postDelayed(handler, ALERT_DIALOG_TIMEOUT);
				break;

			case STATE_AUDIO_DATA_FAILED:
				mState = STATE_IDLE;
				mProgressDialog.dismiss();
				showDialog(SalesforceOppurtunity.FAILED_DIALOG);
				mHandler.postDelayed(handler, ALERT_DIALOG_TIMEOUT);
				break;

			}
		}
	};
	
	Runnable finishActivityRunnable = new Runnable() {
		
		public void run() {
			setResult(RESULT_OK);
			finish();
		}
	};
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sforce_oppurtunity_list);

		// Unchecked casts; a missing extra leaves the list null, which updateOppurtunityList
		// absorbs.
		oppList = (List<String>) this.getIntent().getSerializableExtra(
				"oppurtunityList");
		oppIdList = (List<String>) this.getIntent().getSerializableExtra(
				"oppurtunityIdList");

		mOppurtunityListView = (ListView) findViewById(R.id.opportunity_list);
		mOppurtunityListView.setOnItemClickListener(this);
		mOpputunityListAdapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_list_item_1);
		mOppurtunityListView.setAdapter(mOpputunityListAdapter);
		mActivatedMsgId = getIntent().getStringExtra(
				"CurrentActivatedId");
		targetName = getIntent().getStringExtra("targetName");
		// Arms both listeners so their callbacks are acted on until onDestroy.
		mTranscriptionResponseListener.setRequest();
		mAudioResponseListener.setRequest();

		updateOppurtunityList();
		createProgressDialog();
	}

	/**
	 * Fills the list adapter with the Oppurtunity names.
	 */
	private void updateOppurtunityList() {
		// A null oppList makes the for-each throw; the catch logs it and the list stays empty.
		try {
			for (String oppName : oppList) {
				mOpputunityListAdapter.add(oppName);
			}
			mOpputunityListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.d(TAG, "can not add data to emloyee list adapter");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disarming the listeners and removing queued runs of the handler runnable keeps a late
		// result from touching dialogs of a destroyed activity.
		mTranscriptionResponseListener.cancelRequest();
		mAudioResponseListener.cancelRequest();
		mHandler.removeCallbacks(handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		boolean includeAudio = prefs.getBoolean(
				PreferenceNames.sforceIncludeAudio, false);
		// Reloaded on every tap from the id passed in the intent; a null message or a negative
		// position only logs, and nothing is sent.
		mCurrentMessage = MessageContentManager.loadLocalMessage(
				VvmApplication.getContext(), mActivatedMsgId);
		mPosition = position;
		if (mCurrentMessage != null && mPosition >= 0) {
			mState = STATE_SHARING_AUDIO_DATA;
			// sendAudioData may fail at once and post the failure run itself; that run executes
			// only after this method returns, so the progress dialog is shown before it is
			// dismissed.
			sendAudioData();
			mProgressDialog.show();
			// Skipped when sendAudioData has already switched mState to STATE_AUDIO_DATA_FAILED.
			if (mState == STATE_SHARING_AUDIO_DATA) {
				mHandler.post(handler);
			}
		} else {
			Log.d(TAG, "mCurrentMessage is null or mPosition < 0");
		}
	}

	/*
	 * Creates the success and failure dialogs (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alert;
		switch (id) {

		case SUCCESS_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.success);
			// Not cancelable; the alerts close only through the delayed handler run, which removes
			// them and finishes.
			builder.setCancelable(false);
			alert = builder.create();
			break;

		case FAILED_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.failed);
			builder.setCancelable(false);
			alert = builder.create();
			break;
		default:
			alert = super.onCreateDialog(id);
		}
		return alert;
	}

	/*
	 * Creates a progress-dialog.
	 */
	private void createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(this.getString(R.string.Sharing));
		// Not cancelable, so the user cannot back out while an upload is pending; the handler
		// runnable dismisses it.
		dialog.setCancelable(false);
		mProgressDialog = dialog;
	}

	private void sendTranscriptionData() {
		final String oppId = this.oppIdList.get(mPosition);
		Date sendingDate = mCurrentMessage.getSendingDate();

		String SendingDate = StringFormatter.getDate(sendingDate);
		SObject sobject = new SObject();
		ArrayList<SObject> sobjects = new ArrayList<SObject>();
		sobject.setType("Attachment");

		sobject.setField("ParentId", oppId);
		sobject.setField("Name", "Message from "
				+ mCurrentMessage.getSender().getPhoneNumber() + " on "
				+ SendingDate);
		sobject.setField("ContentType", "text/plain");
		sobject.setField("Body", Base64.encodeBytes(mCurrentMessage
				.getTranscription().getBytes()));
		sobjects.add(sobject);
		Log.d(TAG, "sending transription text");
		Salesforce.create(sobjects, mTranscriptionResponseListener);
	}

	private void sendAudioData() {
		// Throws if oppIdList is shorter than the displayed list; the formatted sending date goes
		// into the attachment name.
		final String oppId = this.oppIdList.get(mPosition);
		Date sendingDate = mCurrentMessage.getSendingDate();
		String SendingDate = StringFormatter.getDate(sendingDate);
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			boolean includeAudio = prefs.getBoolean(
					PreferenceNames.sforceIncludeAudio, false);
			byte[] audioData = null;
			if (includeAudio) {
			String filePath = VvmApplication.getMessageContentManager()
					.getMessageAudioUri(mActivatedMsgId);
			// Keeps the path from the first slash on, dropping any prefix before it; for example
			// "file:/sdcard/vvm/1.wav" becomes "/sdcard/vvm/1.wav". A null path throws here and is
			// caught below.
			filePath = filePath.substring(filePath.indexOf("/"));
			File fl = new File(filePath);

			// The buffer is sized from the file length cast to int, and the stream is closed in
			// finally even when the read throws.
			audioData = new byte[(int) fl.length()];

			FileInputStream fin = null;
			fin = new FileInputStream(fl);
			try {
				fin.read(audioData);
			} finally {
				fin.close();
			}
			}

			// ParentId links the Attachment to the chosen opportunity; Name joins the sender's
			// number and the formatted date, e.g. "Message from 5551234 on " followed by the date.
			SObject sobject = new SObject();
			ArrayList<SObject> sobjects = new ArrayList<SObject>();
			sobject.setType("Attachment");
			sobject.setField("ParentId", oppId);
			sobject.setField("Name", "Message from "
					+ mCurrentMessage.getSender().getPhoneNumber() + " on "
					+ SendingDate);

			// Both branches Base64-encode the body; without audio the body is the bytes of a
			// string resource, sent as plain text.
			if (includeAudio) {
				sobject.setField("ContentType", "audio/x-wav");
				sobject.setField("Body", Base64.encodeBytes(audioData));

			} else {
				sobject.setField("ContentType", "text/plain");
				sobject.setField("Body", Base64.encodeBytes(this
						.getString(R.string.no_object_included).getBytes()));

			}
			// The transcription, when present, goes in as the Description whether or not audio is
			// attached.
			if (mCurrentMessage.hasTranscription()) {
				sobject.setField("Description", mCurrentMessage
						.getTranscription());
			}
			sobjects.add(sobject);
			Log.d(TAG, "sending audio data");
			// Returns without waiting; mAudioResponseListener reports the outcome later.
			Salesforce.create(sobjects, mAudioResponseListener);

		} catch (NullPointerException e) {
			Log.w(TAG, "Null Pointer exception while creating filepath");
			mState = STATE_AUDIO_DATA_FAILED;
			mHandler.post(handler);
		} catch (FileNotFoundException e) {
			Log.w(TAG, "Audio file is not on SD card");
			mState = STATE_AUDIO_DATA_FAILED;
			mHandler.post(handler);
		} catch (IOException e) {
			Log.w(TAG, "error while reading audio file");
			mState = STATE_AUDIO_DATA_FAILED;
			mHandler.post(handler);
		}
	}
}
