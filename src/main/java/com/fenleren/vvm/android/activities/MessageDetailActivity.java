/*
 * Shows one message, loaded through BrowseController by the id in the "CurrentActivatedId" intent
 * extra. The screen shows the sender's merged contact details, the transcription text and controls
 * for audio playback. The controller owns the audio state; every 200 ms this activity reads it
 * through SEEK_BAR_UPDATER to move the seek bar and swap the play and pause icons. onResume and
 * onPause pair up the phone-state receiver, the proximity listener and the saved speaker
 * preference, and onCreate and onDestroy pair up the content observer. Button clicks lead to
 * calling, sharing, deleting and full-screen handling, and onCreateDialog builds each dialog only
 * when it is first shown.
 */
package com.fenleren.vvm.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenleren.android.common.utils.Platform;
import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.contacts.ContactActivityHelper;
import com.fenleren.vvm.android.contacts.ContactMerger;
import com.fenleren.vvm.android.contacts.ContactMergerFactory;
import com.fenleren.vvm.android.contacts.IMergedContact;
import com.fenleren.vvm.android.controller.BrowseController;
import com.fenleren.vvm.android.controller.BrowseControllerListener;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.misc.PlatformSdk8;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.StringFormatter;
import com.fenleren.vvm.android.misc.WizardHelper;
import com.fenleren.vvm.android.providers.MessageProvider;
import com.fenleren.vvm.android.views.BrowseMessageState;
import com.fenleren.vvm.android.views.MessageState;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles clicks for every button itself, listens to the proximity sensor, and listens to
 * BrowseController, though only the sound-finished and speaker-changed callbacks do any work.
 */
public class MessageDetailActivity extends Activity implements View.OnClickListener,SensorEventListener,BrowseControllerListener {	
	
	private final static String TAG = Tags.getTag(MessageDetailActivity.class);
	
	private ImageView mPlayButton;
	private Button mCallButton;
	private ImageView mShareButton;
	private ImageView mDeleteButton;	
	private ImageView mContactImageView;
	private ImageView mShadowImageView;
	private TextView mContactNameView;
	private TextView mContactDetailView;
	private TextView mDateTimeView;
	private Handler mHandler;
	private SeekBar mSeekBar;
	private ToggleButton mSpeakerButton;
	private MessageContentObserver mMessageContentObserver;
	
	private Message mMessage;
	/**
	 * Id from the intent; playMessage compares it with the controller's activated id, and
	 * deleteMessage falls back to it.
	 */
	private String mNewActivatedId;
	private BrowseController mController;
	
	/**
	 * Set when the contact screen may have been opened; onResume then rebuilds the merger,
	 * repopulates the contact once and clears the flag.
	 */
	private boolean mIsContactModified;
	private ContactMerger mContactMerger;
	private TextView mMessageView;
	/**
	 * Set once in onCreate before initViews, which picks the view set from it; populateContactData
	 * reads it again to choose GONE or INVISIBLE and to center the layout.
	 */
	private boolean mIsTranscriptionEmpty;
	/**
	 * Result of the last merge in populateContactData; the share dialog and the profile click read
	 * it, so populateContactData must run first.
	 */
	private IMergedContact mergedContact ;
	private AudioManager audioManager;	
	/**
	 * Localized placeholder names loaded in onCreate; sender names are compared with them ignoring
	 * case.
	 */
	String ANONYMOUS =null;
	String UNAVAILABLE =null;
	private SensorManager mSensorManager;
	private Sensor mProximitySensor;
	private View mProximityLockView;
	/**
	 * True while the user drags the seek bar, so the periodic updater does not move the thumb away
	 * from the finger.
	 */
	private AtomicBoolean seekBarDragging= new AtomicBoolean(false);
	
	private ImageView mFullScreenImageView = null;
	private boolean mIsFullScreenON = false;
	/**
	 * Right and bottom margin of the full-screen toggle image, in pixels, as setMargins takes
	 * them.
	 */
	private final static int FULLSCREEN_IMAGE_MARGIN = 15;
	PhoneStateReceiver mPhoneStateReceiver = new PhoneStateReceiver();
	
	/**
	 * Delays in milliseconds before the first and before each later seek bar refresh.
	 */
	private final static int UPDATE_SEEKBAR_INITIAL_DELAY = 0;
	private final static int UPDATE_SEEKBAR_DELAY = 200;
	
	/**
	 * Ids for showDialog and onCreateDialog; the activity caches a built dialog per id until
	 * removeDialog discards it.
	 */
	private final static int DELETE_CONFIRMATION_DIALOG = 1;
	private final static int SHARE_DIALOG_LIST = 2;
	private final static int CALL_DIALOG_LIST = 3;
	private final static int BRIA_UNAVAILABLE_DIALOG = 4;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		ANONYMOUS =  getResources().getString(R.string.anonymous);
		UNAVAILABLE =getResources().getString(R.string.unavailable);
		mNewActivatedId = getIntent().getStringExtra("CurrentActivatedId");
		mController = new BrowseController(this);
		// Registering lets the controller report sound end and speaker changes back to this
		// activity; onDestroy removes the listener.
		mController.addListener(this);
		mHandler = new Handler();
		mContactMerger = ContactMergerFactory.getContactMerger(this);
		
		if (!TextUtils.isEmpty(mNewActivatedId)) {
			mMessage = mController.loadMessage(mNewActivatedId);
		}		
		
		mMessageContentObserver = new MessageContentObserver();
		// Paired with unregisterContentObserver in onDestroy.
		getContentResolver().registerContentObserver(MessageProvider.getUri(this), false, mMessageContentObserver);
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		// Overlay that swallows touches while the proximity lock is shown.
		mProximityLockView = findViewById(R.id.proximity_locker);
		mProximityLockView.setVisibility(View.INVISIBLE);
		mProximityLockView.setOnLongClickListener(new View.OnLongClickListener() {				
			@Override
			public boolean onLongClick(View v) {
				// Consume the long click.
				return true;
			}
		});
		mProximityLockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swallow the click.
			}
		});
		
		// The emptiness flag must be known before initViews, which picks the view set from it.
		String transcriptionText = mMessage.getTranscription();
		mIsTranscriptionEmpty = TextUtils.isEmpty(transcriptionText);
		
		initViews();			
		// While this activity is in front, the hardware volume keys change the voice-call stream.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		populateViews();
		// Restores the speaker choice saved in onPause or onDestroy: the controller is set first,
		// then the toggle shows the same value.
		setSpeakerOn(mController.getSpeakerButtonPrefState());
		mSpeakerButton.setChecked(mController.getSpeakerButtonPrefState());
		
		TelephonyManager telService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		// Auto-play sound unless we are in a call.
		if (telService.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			playMessage();				
		}
		
		// Starts the polling loop even when playback did not start, so the bar stays disabled
		// until a sound becomes active.
		initSeekBarUpdateTimer();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Resume playback that was paused by the system rather than by the user.
		if(mController.isSoundPaused() && !mController.isSoundPausedByUser())
		{
		  setSpeakerOn(mController.getSpeakerButtonPrefState());
		  mSpeakerButton.setChecked(mController.getSpeakerButtonPrefState());
		  mController.playSound();
		}
		// Refreshes the play or pause icon, since the state may have changed while the activity
		// was paused.
		checkAudioState();		
		if (mIsContactModified) {
			// Create new ContactMerger in case the user has added a contact.
			mContactMerger = ContactMergerFactory.getContactMerger(this);
			
			populateContactData();
			mIsContactModified = false;
		}
        // Paired with unregisterReceiver in onPause, so the receiver is only active while the
        // activity is resumed.
        registerReceiver(mPhoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Devices without a proximity sensor get no listener, so the lock overlay never appears on
        // them.
        if(null !=mProximitySensor) {
        	mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);	
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause playback while the activity is in the background.
		if(mController.isSoundActive() && mController.isSoundPlaying())
		{		  
		  mController.pauseSound(); 
		}
		unregisterReceiver(mPhoneStateReceiver);
		if(null !=mProximitySensor) {
	        mSensorManager.unregisterListener(this);
	    }
	
		// The toggle state is stored as a preference before the speakerphone is switched off.
		// onResume can then restore it, and the speakerphone does not stay on while the activity
		// is paused.
		boolean speakerOn = mController.getSpeakerButtonState();
		mController.setSpeakerButtonPrefState(speakerOn);		
		audioManager.setSpeakerphoneOn(false);
	}
	
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
		
	private void initViews() {
		// Two view sets share this layout. The ids ending in _2, inside empty_message_scroller,
		// are used when transcriptions are hidden or the text is empty; the plain ids, inside
		// message_scroller, are used otherwise. The fields point at the visible set, so all later
		// code writes to what is shown.
		if(!WizardHelper.shouldShowTranscription(this)) { 			
				findViewById(R.id.empty_message_scroller).setVisibility(View.VISIBLE);
				findViewById(R.id.message_scroller).setVisibility(View.GONE);	
				findViewById(R.id.fullscreenImg_layout).setVisibility(View.GONE);
				mContactImageView = (ImageView) findViewById(R.id.contact_image_2);
				mShadowImageView = (ImageView) findViewById(R.id.shadow_image_2);
				mContactNameView = (TextView) findViewById(R.id.contact_name_2);
				mContactDetailView = (TextView) findViewById(R.id.contact_detail_2);
				mMessageView = (TextView) findViewById(R.id.message_text_2);				
				mDateTimeView = (TextView) findViewById(R.id.date_time_2);
		}
		else
		{
				if (mIsTranscriptionEmpty) {
					findViewById(R.id.empty_message_scroller).setVisibility(View.VISIBLE);
					findViewById(R.id.message_scroller).setVisibility(View.GONE);	
					findViewById(R.id.fullscreenImg_layout).setVisibility(View.GONE);
					mContactImageView = (ImageView) findViewById(R.id.contact_image_2);
					mShadowImageView = (ImageView) findViewById(R.id.shadow_image_2);
					mContactNameView = (TextView) findViewById(R.id.contact_name_2);
					mContactDetailView = (TextView) findViewById(R.id.contact_detail_2);
					mMessageView = (TextView) findViewById(R.id.message_text_2);				
					mDateTimeView = (TextView) findViewById(R.id.date_time_2);
				} else {
					findViewById(R.id.empty_message_scroller).setVisibility(View.GONE);
					findViewById(R.id.message_scroller).setVisibility(View.VISIBLE);
					mContactImageView = (ImageView) findViewById(R.id.contact_image);
					mShadowImageView = (ImageView) findViewById(R.id.shadow_image);
					mContactNameView = (TextView) findViewById(R.id.contact_name);
					mContactDetailView = (TextView) findViewById(R.id.contact_detail);
					mMessageView = (TextView) findViewById(R.id.message_text);				
					mDateTimeView = (TextView) findViewById(R.id.date_time);
				}
		}
		mFullScreenImageView = (ImageView) findViewById(R.id.fullscreen);
		mFullScreenImageView.setOnClickListener(this);
		mContactImageView.setOnClickListener(this);
		mCallButton = (Button) findViewById(R.id.call_button);
		mCallButton.setOnClickListener(this);
		// Below FROYO no telephony check is made, and the call button keeps its current
		// visibility.
		if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
			PlatformSdk8 platform = new PlatformSdk8();
			if(!platform.getTelephonyExists(this))
			{
				mCallButton.setVisibility(View.GONE);
			}
		}
		
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		 boolean briaIntegrationEnabled=preferences.getBoolean(PreferenceNames.EnableBriaIntegration, false);
		 
		 // Runs after the telephony check, so with the resource flag and the preference both on,
		 // the call button shows even on devices without telephony.
		 if(getResources().getBoolean(R.bool.enable_bria_integration)&& briaIntegrationEnabled)
		 mCallButton.setVisibility(View.VISIBLE);
		 
		mShareButton = (ImageView) findViewById(R.id.share_button);
		mShareButton.setOnClickListener(this);
		mDeleteButton = (ImageView) findViewById(R.id.delete_button);
		mDeleteButton.setOnClickListener(this);		
		// When the demo resource flag is on and the Democlicked preference is true, the delete
		// button is disabled.
		if(getResources().getBoolean(R.bool.enable_demo_integration))
		{			
			boolean isDemoClicked = preferences.getBoolean("Democlicked" , false);
			if(isDemoClicked)
				mDeleteButton.setEnabled(false);	
		}
		initAudioViews();
	}
	
	private void initAudioViews() {	
		mSpeakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		// The speaker toggle is shown and gets its click listener only on ECLAIR_MR1, or on FROYO
		// and later when telephony exists.
		if (Platform.getPlatformSdkLevel() == Build.VERSION_CODES.ECLAIR_MR1) {			
			mSpeakerButton.setVisibility(View.VISIBLE);
			mSpeakerButton.setOnClickListener(this);
			updateSpeakerButtonState();
		}
		
		if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
			PlatformSdk8 platform = new PlatformSdk8();
			if(platform.getTelephonyExists(this))
			{
				mSpeakerButton.setVisibility(View.VISIBLE);			
				mSpeakerButton.setOnClickListener(this);
				updateSpeakerButtonState();
			}
		}
		
		mPlayButton = (ImageView) findViewById(R.id.play_button);
		mPlayButton.setOnClickListener(this);
		
		mSeekBar = (SeekBar) findViewById(R.id.audio_seek_bar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {				
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBarDragging.set(false);
				int position = seekBar.getProgress();
				mController.seekAudioTo(position);
				checkAudioState();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
				seekBarDragging.set(true);				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {				
				// Do nothing.	
			}
		});
	}
	
	/**
	 * Shows the controller's speaker state on the toggle without changing audio routing.
	 */
	private void updateSpeakerButtonState() {
		boolean speakerOn = mController.getSpeakerButtonState();
		mSpeakerButton.setChecked(speakerOn);
	}
	
	/**
	 * Shorthand that always passes true for the controller's toast flag.
	 */
	private void setSpeakerOn(boolean on) {
		setSpeakerOn(on, true);
	}
	
	private void setSpeakerOn(boolean on, boolean showToastNotification) {	
		mController.setSpeakerOn(on, showToastNotification);
	}	
	
	private void populateViews() {		
		PreferenceManager.getDefaultSharedPreferences(this);		
		populateContactData();		
		Date date = mMessage.getSendingDate();
		if (date != null) {
			String dateTime = StringFormatter.formatDate(date);
			mDateTimeView.setText(dateTime);
		}
		
		// Set the actual message/transcription text.
		if (WizardHelper.shouldShowTranscription(this)) {
			if (TextUtils.isEmpty(mMessage.getTranscription())) {
				boolean showTranscriptionAd = getResources().getBoolean(R.bool.enable_transcriptions_ad);
				if (showTranscriptionAd) {
					mMessageView.setText(R.string.transcriptions_ad_text);
				} else {
					mMessageView.setVisibility(View.GONE);
				}
			} else {
				if(mMessage.getTranscription().equals(".")|| mMessage.getTranscription().equals(""))
				{
					mMessageView.setText(R.string.not_recorded_message);
				}
				else
				{					
				mMessageView.setText(mMessage.getTranscription());
				}
				// Phone numbers in the text become links, except on FROYO or later without
				// telephony, where the text is set again as plain text unless it is ".".
				if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
					PlatformSdk8 platform = new PlatformSdk8();
					if(!platform.getTelephonyExists(this))
					{
						if(!mMessage.getTranscription().equals("."))
						{
							mMessageView.setText(mMessage.getTranscription());
						}
					}
					else
					{
						Linkify.addLinks(mMessageView, Linkify.PHONE_NUMBERS);
					}
				}
				else
				{
					Linkify.addLinks(mMessageView, Linkify.PHONE_NUMBERS);
				}				
			}
		} else {
			boolean showTranscriptionAd = getResources().getBoolean(R.bool.enable_transcriptions_ad);
			if (showTranscriptionAd) {
				mMessageView.setText(R.string.transcriptions_ad_text);
			} else {
				mMessageView.setVisibility(View.GONE);
			}
		}

		// Disable call button if the sender number is not made of digits only.
		String phoneNumber = mMessage.getSender().getPhoneNumber();
		// Example: "+15" fails isDigitsOnly because of the plus sign, so the button is disabled
		// and greyed; "12345" leaves it enabled. Both dialing paths check the digits again before
		// calling.
		if (Strings.hasValue(phoneNumber) && !TextUtils.isDigitsOnly(phoneNumber)) {
			mCallButton.setEnabled(false);
			mCallButton.setTextColor(Color.GRAY);
		}
	}
	
	/**
	 * Merges the sender with local contacts, then applies overrides. The fixed id WizardHelper.WELCOME_MESSAGE_ID and
	 * demo senders get their identity and image from resources. Those overrides run after the
	 * default image logic, so they always win over it.
	 */
	private void populateContactData() {
		PreferenceManager.getDefaultSharedPreferences(this);	
		mergedContact = mContactMerger.mergeWithLocalData(this, mMessage.getSender());
		
		if(mMessage.getId().equals(WizardHelper.WELCOME_MESSAGE_ID))
		{			
			mergedContact.getMergedIdentity().setOrganizationName(getString(R.string.welcome_message_sender_OrgName));
			mergedContact.getMergedIdentity().setOrganizationTitle(getString(R.string.welcome_message_sender_designation));				
			mergedContact.getMergedIdentity().setPersonalName(mMessage.getSender().getPersonalName());
			mergedContact.getMergedIdentity().setEmailAddress(getString(R.string.welcome_message_sender_EmailAddress));
		}
		
		// findDemoNumberIndex gives -1 for messages that are not demos. Any other value indexes
		// four parallel resource arrays, which must hold matching entries at the same position.
		int demoMessageIndex = WizardHelper.findDemoNumberIndex(mMessage,this);
		if(demoMessageIndex != -1 )
		{			
			String[] organization = getResources().getStringArray(R.array.demo_orgnization);
			mergedContact.getMergedIdentity().setOrganizationName(organization[demoMessageIndex]);
			String[] title = getResources().getStringArray(R.array.demo_title);
			mergedContact.getMergedIdentity().setOrganizationTitle(title[demoMessageIndex]);
			String[] names = getResources().getStringArray(R.array.demo_names);
			mergedContact.getMergedIdentity().setPersonalName(names[demoMessageIndex]);
			String[] email = getResources().getStringArray(R.array.demo_email);
			mergedContact.getMergedIdentity().setEmailAddress(email[demoMessageIndex]);
		}
		
		// Read after the welcome and demo overrides, so it reflects them.
		String contactName = mergedContact.getMergedIdentity().getBestRepresentation();
		
		// Placeholder senders get no picture. Next to a transcription the views are removed
		// (GONE); in the empty-text layout they are only made INVISIBLE and still take up their
		// space.
		if (ANONYMOUS.equalsIgnoreCase(contactName) || UNAVAILABLE.equalsIgnoreCase(contactName)) {
			if(!mIsTranscriptionEmpty){
				mShadowImageView.setVisibility(View.GONE);		
				mContactImageView.setVisibility(View.GONE);
				}
			else
			{
				
				mShadowImageView.setVisibility(View.INVISIBLE);					
				mContactImageView.setVisibility(View.INVISIBLE);
			}
		} else {
			// Known contacts show their own photo, or the face drawable when they have none.
			// Unknown senders show add_contact and no shadow.
			if (mergedContact.isLocallyKnown()) {
				boolean isBitmapPresent = mergedContact.setPhotoToImageView(mContactImageView);
				if (!isBitmapPresent) {
					// Set default image.
					mContactImageView.setImageResource(R.drawable.face);					
				}
				mShadowImageView.setVisibility(View.VISIBLE);
			} else {
				// Set default
				mShadowImageView.setVisibility(View.GONE);
				mContactImageView.setImageResource(R.drawable.add_contact);				
			}
		}
		
		// If it is welcome message override the contact photo set
		if(mMessage.getId().equals(WizardHelper.WELCOME_MESSAGE_ID))
		{	
			mShadowImageView.setVisibility(View.VISIBLE);
			mContactImageView.setImageResource(R.drawable.welcomemsgphoto);	
		}
		
		if(demoMessageIndex != -1)
		{			
			mShadowImageView.setVisibility(View.VISIBLE);
			int demoImageResource = WizardHelper.getDemoImageResource(demoMessageIndex);
			mContactImageView.setImageResource(demoImageResource);
		}
		
		// UNAVAILABLE is shown as ANONYMOUS; since the match ignores case, any casing of it maps
		// the same way.
		if (contactName.equalsIgnoreCase(UNAVAILABLE)) {	
			mContactNameView.setText(ANONYMOUS);
		} else {			
			mContactNameView.setText(contactName);
		}
		
		String organizationTitle = mergedContact.getMergedIdentity().getOrganizationTitle();
		String organizationName = mergedContact.getMergedIdentity().getOrganizationName();
		// Example: title "Lead" and organization "Support" give "Lead, Support"; an empty title
		// gives "Support"; both empty leave the detail empty, and the view is hidden.
		String contactDetail = organizationTitle;
		if (!TextUtils.isEmpty(organizationName)) {
			if (!TextUtils.isEmpty(organizationTitle)) {
				contactDetail += ", " + organizationName;
			} else {
				contactDetail = organizationName;
			}
		}
		if (TextUtils.isEmpty(contactDetail)||ANONYMOUS.equalsIgnoreCase(contactDetail)) {
			mContactDetailView.setVisibility(View.GONE);
			// In the empty-text layout, the contact block is centered horizontally once the detail
			// line is gone.
			if (mIsTranscriptionEmpty) {
				View contactLayout = findViewById(R.id.contact_layout_2);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contactLayout.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
		} else {
			mContactDetailView.setText(contactDetail);
			mContactDetailView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Applies the toggle's speaker choice before toggling playback, and restarts the seek
		// updater, which handleSoundFinished may have stopped.
		case R.id.play_button:
			setSpeakerOn(mSpeakerButton.isChecked());
			playMessage(true);
			initSeekBarUpdateTimer();
			break;
		case R.id.speaker_button:
			// Removing the pending refresh first means a burst of taps leads to a single refresh
			// 200 ms after the last tap. That refresh reads the controller's speaker state again
			// and applies it again.
			mHandler.removeCallbacks(updateSpeakerButtonRunnable);
			setSpeakerOn(mSpeakerButton.isChecked());			
			mHandler.postDelayed(updateSpeakerButtonRunnable,200);
			break;
		case R.id.call_button:
			
			// When the enable_bria_integration resource and the user's integration setting are
			// both on, the "always use" setting or a lack of telephony sends the call through
			// makeCallThroughBria, and otherwise CALL_DIALOG_LIST lets the user choose. When
			// either is off, the native dialer is used if telephony exists, and
			// BRIA_UNAVAILABLE_DIALOG is shown if it does not.
			String phoneNumber = mMessage.getSender().getPhoneNumber();	
			if(getResources().getBoolean(R.bool.enable_bria_integration))
			{				
				if(BriaSettingsActivity.isBriaIntegrationEnabled(this))
				{
					if(BriaSettingsActivity.isAlwaysUseBriaEnabled(this))
					{
						makeCallThroughBria(phoneNumber);
					}
					else
					{ 
						if(!isTelephonyExist())
						{
							makeCallThroughBria(phoneNumber);
						}	
						else
						{
							showDialog(CALL_DIALOG_LIST);					
						}
					}
				}
				else
				{
					if(isTelephonyExist())
					{
						makeNativePhoneCall(phoneNumber);						
					}
					else {
						showDialog(BRIA_UNAVAILABLE_DIALOG);
					}
				}
			}
			else 
			{
				if(isTelephonyExist())
				{
					makeNativePhoneCall(phoneNumber);						
				}
				else
				{
					showDialog(BRIA_UNAVAILABLE_DIALOG);
				}
			}
			break;
		// The contact images of both view sets lead to the same contact flow.
		case R.id.contact_image:
		case R.id.contact_image_2:
			handleProfileIconClick();
			break;

		case R.id.share_button:
			showDialog(SHARE_DIALOG_LIST);
			break;
			
		case R.id.delete_button:
			// askBeforeDelete chooses between the confirmation dialog and deleting at once.
			if (mController.askBeforeDelete()) {
				showDialog(DELETE_CONFIRMATION_DIALOG);
			} else {
				deleteMessage();
			}
			break;
		case R.id.fullscreen:
						
			// Toggles full screen for the transcription view. Entering hides the header and action
			// bar, makes the scroller fill its parent and pins the toggle image to the
			// bottom-right corner; the next tap reverses each of these.
			if(mIsFullScreenON)
			{				
				mIsFullScreenON =false;
				findViewById(R.id.header).setVisibility(View.VISIBLE);
				findViewById(R.id.header).invalidate();
				findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
				findViewById(R.id.action_bar).invalidate();
				RelativeLayout.LayoutParams scrollBarLayout =(RelativeLayout.LayoutParams) findViewById(R.id.message_scroller).getLayoutParams();
				scrollBarLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				scrollBarLayout.width =RelativeLayout.LayoutParams.MATCH_PARENT;							
				findViewById(R.id.message_scroller).setLayoutParams(scrollBarLayout); 
				findViewById(R.id.message_scroller).invalidate();
				RelativeLayout.LayoutParams fullscreenImageLayout =(RelativeLayout.LayoutParams) findViewById(R.id.fullscreenImg_layout).getLayoutParams();
				fullscreenImageLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				fullscreenImageLayout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				fullscreenImageLayout.addRule(RelativeLayout.ABOVE, R.id.action_bar);
				// addRule with 0 clears the ALIGN_PARENT_BOTTOM rule set on entering full screen,
				// so the image sits above the action bar again.
				fullscreenImageLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
				fullscreenImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);								
				fullscreenImageLayout.setMargins(0,0,FULLSCREEN_IMAGE_MARGIN,FULLSCREEN_IMAGE_MARGIN);
				findViewById(R.id.fullscreenImg_layout).setLayoutParams(fullscreenImageLayout); 
				findViewById(R.id.fullscreenImg_layout).invalidate();
			}
			else {
				
				mIsFullScreenON =true;
				findViewById(R.id.header).setVisibility(View.GONE);
				
				findViewById(R.id.action_bar).setVisibility(View.GONE);
				
				RelativeLayout.LayoutParams scrollBarLayout =(RelativeLayout.LayoutParams) findViewById(R.id.message_scroller).getLayoutParams();
				scrollBarLayout.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				scrollBarLayout.width =RelativeLayout.LayoutParams.MATCH_PARENT;							
				findViewById(R.id.message_scroller).setLayoutParams(scrollBarLayout); 
				findViewById(R.id.message_scroller).invalidate();
				RelativeLayout.LayoutParams fullscreenImageLayout =(RelativeLayout.LayoutParams) findViewById(R.id.fullscreenImg_layout).getLayoutParams();
				fullscreenImageLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				fullscreenImageLayout.width =RelativeLayout.LayoutParams.WRAP_CONTENT;							
				fullscreenImageLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				fullscreenImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);							
				fullscreenImageLayout.setMargins(0, 0, FULLSCREEN_IMAGE_MARGIN,FULLSCREEN_IMAGE_MARGIN);
				findViewById(R.id.fullscreenImg_layout).setLayoutParams(fullscreenImageLayout);
				findViewById(R.id.fullscreenImg_layout).invalidate();
				// The event is recorded only when an analytics tracker is available; the same
				// check guards the events for playing, deleting, sharing and speaker changes.
				if( WizardHelper.getGoogleAnalyticsTracker(this) != null )
					{				
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
						WizardHelper.getGoogleAnalyticsTracker(this).trackEvent("Message Details Event", getString(R.string.user_used_fullscreen), preferences.getString(PreferenceNames.Pdn, ""), 0);
					}	
			}
			break;
		default:
			break;
		}	
	}
		
	private void makeCallThroughBria(String phoneNumber)
	{		
	     // Like makeNativePhoneCall, this only dials numbers made of digits and ignores all
	     // others. The number becomes a tel: URI, for example "12345" gives tel:12345, and the
	     // stored account and display name are added as extras. The intent goes out through
	     // sendBroadcast, not startActivity.
	     if (Strings.hasValue(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber)) 
	     {	
	        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		    String account = preferences.getString(PreferenceNames.BriaAccountNumber, "");
		    String displayName =preferences.getString(PreferenceNames.BriaDisplayName, "");
	    	final Intent intent = new Intent("com.bria.voip.action.CALL", Uri.parse("tel:" + phoneNumber));
	    	intent.putExtra("account", account);
	    	intent.putExtra("display", displayName);
	    	intent.putExtra("dial", true);
	    	Log.w(TAG, "Launching Bria Activity");
	    	try {	 
	    			sendBroadcast(intent);
	    	}
	    	catch(ActivityNotFoundException ex)
			{ 
	    		Log.w(TAG, "Bria Activity not found");
	    		showDialog(BRIA_UNAVAILABLE_DIALOG);	    		
			}
	     }		
	}
	private void makeNativePhoneCall(String phoneNumber)
	{
		// Numbers that contain a non-digit do nothing here; populateViews has already greyed the
		// button for them.
		if (Strings.hasValue(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber)) {
	        com.fenleren.vvm.android.misc.Platform.callPhone(this, phoneNumber);
		}
	}
	
	private void sendSMSThroughBria(String phoneNumber)
	{				
	}
	
	private boolean isTelephonyExist()
	{
		// Below FROYO the result is always true; PlatformSdk8 is consulted only on FROYO or later.
		boolean telephonyexists =true; 
		 if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {				
				PlatformSdk8 platform = new PlatformSdk8();
				telephonyexists= platform.getTelephonyExists(this);		
		 }
		
		 return telephonyexists;
		
	}
	/**
	 * The fixed id WizardHelper.WELCOME_MESSAGE_ID opens nothing. The flag is set in finally, so onResume rebuilds the
	 * merger and repopulates even when no contacts activity could be started.
	 */
	private void handleProfileIconClick() {
		if (!mMessage.getId().equals(WizardHelper.WELCOME_MESSAGE_ID)) {
			ContactIdentity sender = mMessage.getSender();
			try {
				ContactActivityHelper.startContactActivity(this, sender ,mergedContact);
			} catch (ActivityNotFoundException e) {
				// No contacts activity available; nothing to open.
			} finally {
				mIsContactModified = true;
			}
		}
	}
		
	/**
	 * Used for automatic playback from onCreate and from the content observer; if the sound is
	 * already playing, this pauses it as a system pause, which onResume may resume.
	 */
	private void playMessage() {
		playMessage(false);
	}
	
	/**
	 * If this message is already the controller's activated one, playback toggles; a pause from
	 * the icon goes through userPauseSound, so onResume will not resume it. Otherwise
	 * activateMessage is called with this id. mNewActivatedId must not be null here.
	 */
	private void playMessage(boolean iconClicked) {
		if (mNewActivatedId.equals(mController.getActivatedMessageId())) {
			if(!mController.isSoundPlaying())
			{
				mController.playSound();
			} else if(iconClicked) {
				mController.userPauseSound();
			} else {
				mController.pauseSound();
			}
		} else {		
			  mController.activateMessage(mNewActivatedId);
		}

		checkAudioState();
		if( WizardHelper.getGoogleAnalyticsTracker(this) != null )
			{				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				WizardHelper.getGoogleAnalyticsTracker(this).trackEvent("Message Details Event", getString(R.string.user_played_messges), preferences.getString(PreferenceNames.Pdn, ""), 0);
			}	
	}
	
	/**
	 * Only the PLAYING state shows the pause icon; every other state, including paused, shows the
	 * play icon.
	 */
	private void checkAudioState() {
		MessageState state = mController.getMessageState(mMessage.getId());
		if(state.equals(BrowseMessageState.PLAYING)){			
			mPlayButton.setImageResource(R.drawable.ic_media_pause);
		} else {
			mPlayButton.setImageResource(R.drawable.ic_media_play);
		}
	}
	
	/**
	 * Runs on the main thread through mHandler and posts itself again every UPDATE_SEEKBAR_DELAY
	 * ms until killSeekBarUpdateTimer removes it. The maximum follows the duration on each pass,
	 * so the bar uses the same units as getSoundDuration.
	 */
	private final Runnable SEEK_BAR_UPDATER = new Runnable() {		
		@Override
		public void run() {			
			if (mController.isSoundActive()) {
				int duration = mController.getSoundDuration();				
				int position = mController.getSoundPosition();
				mSeekBar.setEnabled(true);
				mSeekBar.setMax(duration);
				if (!seekBarDragging.get()) {
					// A sound that is active but neither playing nor paused, with a position past
					// zero, is taken as played to the end: the bar is filled and the play icon is
					// shown.
					if (!mController.isSoundPlaying() && position > 0 && ! mController.isSoundPaused()  ) {		
						mSeekBar.setProgress(duration);
						mPlayButton.setImageResource(R.drawable.ic_media_play);						
					} else {
						// Clamps overshoot: a position of 30200 against a duration of 30000
						// becomes 30000.
						if (position >= duration) {
							position = duration;
						}
						mSeekBar.setProgress(position);					
					}
				}
			} else {
				// With no active sound, the bar is emptied and disabled so it cannot be dragged.
				mSeekBar.setProgress(0);
				mSeekBar.setMax(0);
				mSeekBar.setEnabled(false);
			}
			mHandler.postDelayed(SEEK_BAR_UPDATER, UPDATE_SEEKBAR_DELAY);
		}
	};
	
	private void initSeekBarUpdateTimer() {		
		// A delay of 0 runs the first pass as soon as the message queue reaches it.
		mHandler.postDelayed(SEEK_BAR_UPDATER, UPDATE_SEEKBAR_INITIAL_DELAY);
	}
	
	private void killSeekBarUpdateTimer() {		
		mHandler.removeCallbacks(SEEK_BAR_UPDATER);
	}
	
	private void deleteMessage() {
		// This message is not activated when it opened during a call or before its audio arrived.
		if (mController.getActivatedMessageId() == null) {
			// Makes this message the target, since deleteActivatedMessage removes whichever
			// message the controller has activated.
			mController.setActivatedMessageId(mNewActivatedId);
		}
		mController.deleteActivatedMessage();
		if( WizardHelper.getGoogleAnalyticsTracker(this) != null )
		{				
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			WizardHelper.getGoogleAnalyticsTracker(this).trackEvent("Deletion Related Event", getString(R.string.user_deleted_msgs_via_deletebutton), preferences.getString(PreferenceNames.Pdn, ""), 0);
		}		
		// The activity closes because its message is gone.
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog the first time each id is shown, and the activity caches the
		// result. The paths that call removeDialog discard that cache, so the next showDialog
		// rebuilds the dialog with fresh checks.
		Dialog dialog;
		switch(id) {
		case DELETE_CONFIRMATION_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.delete_dialog_title));
			builder.setMessage(getString(R.string.delete_dialog_message));
			builder.setCancelable(true);
			// The negative button has no listener, so it only closes the dialog.
			builder.setNegativeButton(getString(R.string.email_attachment_dialog_no), null);
			builder.setPositiveButton(getString(R.string.email_attachment_dialog_yes), new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteMessage();
				}
			});
			dialog = builder.create();
			break;
		case SHARE_DIALOG_LIST:
			AlertDialog.Builder shareAlertDialogBuilder = new AlertDialog.Builder(this);
			shareAlertDialogBuilder.setCancelable(true);
			
			shareAlertDialogBuilder.setTitle(getString(R.string.message_share));	    
			shareAlertDialogBuilder.setIcon(android.R.drawable.ic_menu_share);
			
			AlertDialog customAlertDialog = shareAlertDialogBuilder.create();
			
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View shareOptionView = layoutInflater.inflate(R.layout.dialog_button, null);
			final Button emailButton = (Button) shareOptionView.findViewById(R.id.email_button);
			final Button smsButton = (Button) shareOptionView.findViewById(R.id.sms_button);
			Button salesforceButton = (Button) shareOptionView.findViewById(R.id.salesforce_button);
  	        
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// The third share option needs both the integration preference and an active login as
			// reported by SalesforceActivity.
			if(!prefs.getBoolean(PreferenceNames.EnableSalesForceIntegration, false) || !SalesforceActivity.isSalesforceLoggedIn(getBaseContext())) {	    			    				
				 salesforceButton.setVisibility(View.GONE);	    				   			
			}  			  			
  			
			String contactName = mergedContact.getMergedIdentity().getBestRepresentation();			
			// Anonymous senders get the SMS option disabled; on FROYO and later without telephony
			// it is hidden as well.
			if ( ANONYMOUS.equalsIgnoreCase(contactName) ) {				
				smsButton.setEnabled(false);
			}
			
			if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
				PlatformSdk8 platform = new PlatformSdk8();
				if(!platform.getTelephonyExists(this))
				{
					smsButton.setVisibility(View.GONE);
				}		
			}  								  			
			
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch( v.getId() ) {
					case R.id.sms_button:
						shareBySMS();
						// removeDialog rather than dismiss, so the next share rebuilds the dialog
						// and repeats its checks.
						removeDialog(SHARE_DIALOG_LIST);
						break;
					case R.id.email_button:
						shareByEmail();
						removeDialog(SHARE_DIALOG_LIST);
						break;	
					case R.id.salesforce_button:
						shareBySalesforce();
						removeDialog(SHARE_DIALOG_LIST);
						break;
					default:
						break;
					};
				}
			};
			
			emailButton.setOnClickListener(onClickListener);
			smsButton.setOnClickListener(onClickListener);
			salesforceButton.setOnClickListener(onClickListener);
				    
			
			customAlertDialog.setView(shareOptionView);
			dialog = customAlertDialog;
						
			break;
			case CALL_DIALOG_LIST:
				AlertDialog.Builder callAlertDialogBuilder = new AlertDialog.Builder(this);
				callAlertDialogBuilder.setCancelable(true);
			
				AlertDialog callDialog = callAlertDialogBuilder.create();
			
				LayoutInflater callLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View callOptionView = callLayoutInflater.inflate(R.layout.call_options, null);
	  	        
				Button nativePhoneButton = (Button) callOptionView.findViewById(R.id.native_phone_button);
				Button briaButton = (Button) callOptionView.findViewById(R.id.bria_button);
				Button cancelButton = (Button) callOptionView.findViewById(R.id.cancel_button);
			
				View.OnClickListener onButtonClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phoneNumber = mMessage.getSender().getPhoneNumber();
						switch( v.getId() ) {
						case R.id.native_phone_button:							
							   makeNativePhoneCall(phoneNumber);
							   removeDialog(CALL_DIALOG_LIST);
							break;
						case R.id.bria_button:
							  makeCallThroughBria(phoneNumber);
							  removeDialog(CALL_DIALOG_LIST);
							break;		
						case R.id.cancel_button:
							  // Cancel only dismisses, so the cached dialog is reused the next
							  // time.
							  dismissDialog(CALL_DIALOG_LIST);
							break;
						default:
								break;
						};
					}
				};
			
				nativePhoneButton.setOnClickListener(onButtonClickListener);
				briaButton.setOnClickListener(onButtonClickListener);
				cancelButton.setOnClickListener(onButtonClickListener);

			    
				callDialog.setView(callOptionView);					
			    dialog = callDialog;
			    
			  break; 
			  case  BRIA_UNAVAILABLE_DIALOG:
				  AlertDialog.Builder briaUnavailableBuilder = new AlertDialog.Builder(this);
				  briaUnavailableBuilder.setMessage(getString(R.string.bria_unavailable));
				  briaUnavailableBuilder.setCancelable(true);
				  briaUnavailableBuilder.setPositiveButton(getString(R.string.ok), null);
				  dialog = briaUnavailableBuilder.create();
				  break;	
			default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private void shareBySalesforce(){
		// Request code 1 is matched in onActivityResult, which records the upload only when the
		// result is RESULT_OK.
		Intent sforceAccount = new Intent(getApplicationContext(), SalesforceAccount.class);
		sforceAccount.putExtra("CurrentActivatedId", mNewActivatedId);
		startActivityForResult(sforceAccount, 1);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			if(resultCode == RESULT_OK){
				if( WizardHelper.getGoogleAnalyticsTracker(this) != null )
				{		
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);						
					WizardHelper.getGoogleAnalyticsTracker(this).trackEvent("Message Details Event", getString(R.string.upload_messages_to_salesforce), prefs.getString(PreferenceNames.Pdn, ""), 0);
				}			
			}
			break;
		}
	}
	
	
	private void shareByEmail() {
		String audioUri = mController.getMessageAudioPath(mMessage.getId());		
		// Merges the sender again instead of reusing mergedContact, so the name and address come
		// from the current local contacts. The subject is "RE: ", then message_from_text, the
		// sender's name, " on " and the short date. The body quotes the transcription only when
		// transcriptions are enabled and the message has one, and is empty otherwise. The audio
		// path is passed as the last argument.
		ContactIdentity identity = mContactMerger.mergeWithLocalData(this, mMessage.getSender()).getMergedIdentity();
		String subject = "RE: " + getString(R.string.message_from_text) + " " + identity.getBestRepresentation() +" on "+ DateFormat.getDateFormat(this).format(mMessage.getSendingDate());
		String text = "";
		if (mController.transcriptionsEnabled() && mMessage.hasTranscription()) {
			text = identity.getBestRepresentation() + " " + getString(R.string.quote_prefix) + ":\n" + mMessage.getTranscription();
		}
		
		com.fenleren.vvm.android.misc.Platform.sendEmail(this, identity.getEmailAddress(), subject, text, audioUri);	
		if( WizardHelper.getGoogleAnalyticsTracker(this) != null )
		{				
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			WizardHelper.getGoogleAnalyticsTracker(this).trackEvent("Message Details Event", getString(R.string.user_forwarded_messges_via_mail), preferences.getString(PreferenceNames.Pdn, ""), 0);
		}				
	}
	
	private void shareBySMS() {
		// Hands the sender's number to the app's Platform.sendSms helper, then records the event.
		com.fenleren.vvm.android.misc.Platform.sendSms(this,  mMessage.getSender().getPhoneNumber());
		if( WizardHelper.getGoogleAnalyticsTracker(this) != null )
		{				
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			WizardHelper.getGoogleAnalyticsTracker(this).trackEvent("Message Details Event", getString(R.string.user_forwarded_messges_via_sms), preferences.getString(PreferenceNames.Pdn, ""), 0);
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Pending runnables are removed before mHandler is set to null, so neither the speaker
		// refresh nor the seek updater runs after destruction.
		mHandler.removeCallbacks(updateSpeakerButtonRunnable);
		killSeekBarUpdateTimer();
		mController.removeListener(this);		
		// Saves the speaker choice, as onPause does.
		boolean speakerOn = mController.getSpeakerButtonState();
		mController.setSpeakerButtonPrefState(speakerOn);
		getContentResolver().unregisterContentObserver(mMessageContentObserver);		
		mMessageContentObserver = null;
		mContactImageView = null;
		mShadowImageView = null;
		mContactNameView = null;
		mContactDetailView = null;		
		mDateTimeView = null;
		mMessageView = null;
		mPlayButton = null;
		mSeekBar = null;
		mCallButton = null;
		mShareButton = null;
		mDeleteButton = null;
		mSpeakerButton = null;
		mMessage = null;
		mHandler = null;
		mContactMerger = null;
		mergedContact = null;
		// The controller states are reset before destroy, and the field is set to null only after
		// its last use.
		mController.resetAllStates();
		mController.destroy();
		mController = null;
		super.onDestroy();
	}
	
	/**
	 * Only the sound-finished and speaker-changed callbacks act on this screen; the other listener
	 * methods do nothing.
	 */
	@Override
	public void handleActivationChange(String previousActivatedId,String newActivatedId) {		
	}
	
	@Override
	public void handleContactUpdate() {
	}
	
	@Override
	public void handleInitialConfiguration() {		
	}
	
	@Override
	public void handleMessageStateUpdate(String messageId, MessageState newState) {
	}
	
	@Override
	public void handleMessagesSynced() {		
	}
	
	@Override
	public void handleServerRequestFinished() {		
	}
	
	@Override
	public void handleServerRequestFinishedWithError(Throwable error) {		
	}
	
	@Override
	public void handleServerRequestStarted() {		
	}
	
	@Override
	public void handleSoundFinished() {
		// Stops polling and resets the bar; the next tap on play, or a content change, starts
		// polling again.
		killSeekBarUpdateTimer();
		mSeekBar.setProgress(0);
		mPlayButton.setImageResource(R.drawable.ic_media_play);
	}

	@Override
	public void handleSoundPaused() {
	}
	
	@Override
	public void handleSoundStarted() {
	}
	
	@Override
	public void handleSpeakerButtonStateChanged(boolean speakerOn) {		
		// The parameter is overwritten with the controller's own value, so the toggle follows the
		// controller.
		speakerOn = mController.getSpeakerButtonState();		
		mSpeakerButton.setChecked(speakerOn);

		if( WizardHelper.getGoogleAnalyticsTracker(this) != null )
		{				
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);						
			WizardHelper.getGoogleAnalyticsTracker(this).trackEvent("Message Details Event", getResources().getString(R.string.audio_device_changed), preferences.getString(PreferenceNames.Pdn, ""), 0);
		}
	}
	
	/**
	 * Pauses playback when a call rings or starts. A missing EXTRA_STATE takes no action, as idle
	 * does.
	 */
	private class PhoneStateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				// Ringing and off-hook are both states other than idle, so either one pauses
				// playback.
				if(state != null && !state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {					
					if(mController.isSoundActive() && mController.isSoundPlaying())
					{
						mController.pauseSound();	
					}			
				}
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// A reading counts as near when it differs from the sensor's maximum range by more
			// than 0.01. Example: with a range of 5, a value of 0 locks and a value of 5 unlocks.
			// When the resolution is not 1, the value must also be below 2, so a value of 3 on a
			// sensor with a range of 5 does not lock.
			float value = event.values[0];
			boolean lockDevice;
			lockDevice = Math.abs(event.sensor.getMaximumRange() - value) > 0.01 ? true : false;
			// A binary proximity sensor only reports near or far, so the range check alone decides.
			if (event.sensor.getResolution() != 1) {
				lockDevice = value < 2 && lockDevice ? true : false;
			}
			onBlockStateChanged(lockDevice);			
		}
	}
	
	public void onBlockStateChanged(boolean isBlocked) {
		// The overlay appears only while the speaker is off; with the speaker on, a near reading
		// leaves the screen usable. Any far reading hides the overlay again.
		if (isBlocked) {
			boolean speakerOn = mController.getSpeakerButtonState();
			if (!speakerOn) {
				mProximityLockView.setVisibility(View.VISIBLE);
			}
		} else { 
			mProximityLockView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Posted 200 ms after a tap on the speaker toggle; it sets the toggle to the controller's
	 * speaker state and applies that state again with the toast flag on.
	 */
	Runnable updateSpeakerButtonRunnable = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "updateSpeakerButtonRunnable fired");
			updateSpeakerButtonState();
			boolean speakerOn = mController.getSpeakerButtonState();
			setSpeakerOn(speakerOn);
		}		
	};
	
	
	/**
	 * Any notification on the provider URI restarts the seek updater and attempts playback. This
	 * happens only when this message's audio is not loading, no sound is active and no call is in
	 * progress. Registration passes false for descendants, so only notifications on that exact URI
	 * arrive.
	 */
	private class MessageContentObserver extends ContentObserver {

		public MessageContentObserver() {
			// The Handler is bound to the thread that builds the observer, which is the main
			// thread in onCreate, so onChange runs there and can touch views.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		
			TelephonyManager telService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// As in onCreate, nothing starts while a call is in progress.
			if (mController != null && !mController.isLoadingAudio(mMessage, MessageDetailActivity.this) && !mController.isSoundActive()
					&& telService.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				initSeekBarUpdateTimer();
				playMessage();
			}
		}
		
	}
}
