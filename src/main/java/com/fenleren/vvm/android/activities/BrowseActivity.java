/*
 * Runs the main message list screen and, when the layout has a details fragment, a second pane
 * that shows and plays the selected voicemail. Two controllers are involved. The list controller
 * comes from the base class and is reached through getBrowseController; it handles list clicks,
 * syncs, deletion and the action panel. mController is created only in InitialiseDetailsComponent
 * and drives playback, speaker routing and message state in the details pane. Two self-reposting
 * runnables poll on handlers: one refreshes the seek bar while sound is active, the other hides
 * the action panel once a countdown expires. onCreate registers broadcast receivers, a repeating
 * alarm that starts a background service, and C2DM push setup driven through shared preferences
 * keys.
 */
package com.fenleren.vvm.android.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenleren.android.common.utils.Platform;
import com.fenleren.android.common.utils.Streams;
import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.exceptions.RequestNotSupportedException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.messaging.entities.C2DMResult;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.wizard.WizardIntroActivity;
import com.fenleren.vvm.android.application.Brand;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.application.VvmConfiguration;
import com.fenleren.vvm.android.contacts.ContactActivityHelper;
import com.fenleren.vvm.android.contacts.ContactMerger;
import com.fenleren.vvm.android.contacts.ContactMergerFactory;
import com.fenleren.vvm.android.contacts.IMergedContact;
import com.fenleren.vvm.android.controller.BaseMessageListController;
import com.fenleren.vvm.android.controller.BrowseAdapter;
import com.fenleren.vvm.android.controller.BrowseController;
import com.fenleren.vvm.android.controller.BrowseControllerListener;
import com.fenleren.vvm.android.entities.AudioProperties;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.FaxMessage;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.entities.VoicemailMessage;
import com.fenleren.vvm.android.misc.MessagingHelper;
import com.fenleren.vvm.android.misc.PlatformSdk8;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.StringFormatter;
import com.fenleren.vvm.android.misc.WizardHelper;
import com.fenleren.vvm.android.providers.MessageProvider;
import com.fenleren.vvm.android.providers.MessagingModel;
import com.fenleren.vvm.android.services.push.c2dm.C2DMMessageReceiver;
import com.fenleren.vvm.android.services.push.c2dm.C2DMRegistrationReceiver;
import com.fenleren.vvm.android.services.web.MessagingService;
import com.fenleren.vvm.android.views.BrowseMessageState;
import com.fenleren.vvm.android.views.MessageState;
import com.fenleren.vvm.android.views.MessageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main activity of the application - where the lists of the messages is shown.
 */
public class BrowseActivity extends BaseMessageListActivity implements BrowseControllerListener, OnClickListener,
        OnSharedPreferenceChangeListener, SensorEventListener {
    private static final String TAG = Tags.getTag(BrowseActivity.class);

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog. Any id not matched there
     * falls through to super.onCreateDialog, so an id that clashes with one the base class handles
     * would shadow that dialog.
     */
    private static final int DELETE_CONFIRMATION_DIALOG = 1;
    private static final int NO_VIEWER_AVAILABLE_DIALOG = 2;
    private static final int SHARE_DIALOG_LIST = 3;
    private static final int CALL_DIALOG_LIST = 4;
    private static final int BRIA_UNAVAILABLE_DIALOG = 5;
    /**
     * Seek bar refresh timing in milliseconds. The first run is posted with no delay, and each run
     * reposts itself 200 ms later, so the bar moves about five times a second while sound is
     * active.
     */
    private static final int UPDATE_SEEKBAR_INITIAL_DELAY = 0;
    private static final int UPDATE_SEEKBAR_DELAY = 200;
    /**
     * The action panel is hidden once at least 5000 ms have passed since
     * startActionPanelAutoHideCountdown. The check only runs every PANEL_HIDER_DELAY, so the panel
     * can stay up to about one more second: a countdown started at 0 is seen as expired by the
     * first check between 5000 and 6000.
     */
    private static final int HIDE_ACTION_PANEL_DELAY = 5000;
    /** Amount of time between auto-hide panel checks. */
    private static final int PANEL_HIDER_DELAY = 1000;

    /** Delay before the first auto-hide panel check. */
    private static final int PANEL_HIDER_INITIAL_DELAY = 1000;
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_MANAGE = 2;
    private static final int MENU_REFRESH = 3;
    private static final int MENU_HELP = 4;

    private static final int FULLSCREEN_IMAGE_MARGIN = 15;
    /**
     * Wall-clock start of the auto-hide countdown, or null when no countdown runs. It is declared
     * volatile, so a write made by a listener is visible to the ACTION_PANEL_HIDER check whatever
     * thread runs it.
     */
    private volatile Long countdownStartTime = null;
    /**
     * Broadcast action built from the brand package name. C2DMServiceReceiver, registered in
     * setBackgroundServiceTracker, listens for it and answers by syncing messages.
     */
    public static final String C2DM_NOTIFICATION_ACTION = Brand.getCurrentBrandPackage() + ".c2dmNotificationAction";
    private C2DMServiceReceiver m_c2dmServiceReceiver;
    /**
     * Action of the repeating alarm broadcast set up in setBackgroundServiceTracker.
     * StartServiceReceiver answers it by starting the brand background service.
     */
    public static final String START_SERVICE_ACTION = Brand.getCurrentBrandPackage() + ".StartBackgroundService";
    private StartServiceReceiver m_startServiceReceiver;
    private PushNotificationStateReceiver m_pushStatusReceiver;
    private TextView m_pushStatusView;
    boolean c2dmSupported = false;
    private StartBackLightServiceReceiver m_startBackLightServiceReceiver;
    /**
     * Event categories passed as the first argument of the analytics trackEvent calls below. Each
     * of those calls sends the Pdn preference as the label and 0 as the value.
     */
    public static final String EVENT_CATEGORY_USERINFO = "User Information Event";
    public static final String EVENT_CATEGORY_LIST = "Inbox List Event";
    public static final String EVENT_CATEGORY_MESSAGE_DETAILS = "Message Details Event";
    public static final String EVENT_CATEGORY_SETTING = "Setting Related Event";
    public static final String EVENT_CATEGORY_DELETE = "Deletion Related Event";
    private C2DMAsyncTask m_c2dmTask;
    /**
     * True while the user holds a seek bar thumb. SEEK_BAR_UPDATER skips setProgress during that
     * time, so polling does not move the thumb away from the finger. Both the action panel bar and
     * the details bar share this flag.
     */
    private AtomicBoolean seekBarDragging = new AtomicBoolean(false);
    private SeekBar audioSeekBar;
    private TextView audioPositionView;
    private TextView audioTimeLeftView;
    private Button callButton;
    private Button emailButton;
    private Button smsButton;
    private Button deleteButton;
    private TextView transcriptionAd;
    private TextView transcriptionText;
    private ViewGroup transcriptionPanel;
    private ContactMerger contactMerger;
    /**
     * Repeat interval for the background service alarm: 5 * 60 * 1000 = 300000 ms, or five
     * minutes. The first alarm also fires one interval after setup, not immediately.
     */
    long serviceTrackInterval = 5 * 60 * 1000;
    /**
     * Last message clicked in the list. onCreateDialog reads its attachment type to pick the text
     * of the no-viewer dialog.
     */
    private Message currentMessage = null;
    /**
     * Runs SEEK_BAR_UPDATER and updateSpeakerButtonRunnable. It is separate from the base class
     * handler used by the auto-hide timer and the sync callbacks.
     */
    private Handler mHandler;
    /**
     * Message shown in the details pane, loaded in showMessageOnDetailsFragment. The call, share,
     * play and audio-state code all read it, so they depend on a message having been shown first.
     */
    private Message mMessage;
    private Button mCallButton;
    private ImageView mDeleteButton;
    private ImageView mShareButton;
    private ImageView mPlayButton;
    private ToggleButton mSpeakerButton;
    /**
     * Details-pane controller, a separate BrowseController from the list controller returned by
     * getBrowseController. It is assigned only in InitialiseDetailsComponent, so onPause and
     * onResume treat a non-null value as the sign of the two-pane layout.
     */
    private BrowseController mController;
    private TextView mContactNameView;
    private TextView mContactDetailView;
    private ImageView mContactImageView;
    private ImageView mFullScreenImageView;
    private ImageView mShadowImageView;
    private TextView mMessageView;
    private TextView mDateTimeView;
    private AudioManager audioManager;
    /**
     * Localized "anonymous" and "unavailable" strings, loaded in InitialiseDetailsComponent. They
     * are compared case-insensitively with the sender's best representation to decide how a sender
     * is shown.
     */
    private String ANONYMOUS;
    private String UNAVAILABLE;
    private ContactMerger mContactMerger;
    private MessageContentObserver mMessageContentObserver;
    /**
     * Sender merged with local contact data by populateContactData. The share dialog and the
     * contact launch read it afterwards.
     */
    private IMergedContact mergedContact;
    private boolean mIsContactModified;
    /**
     * Toggled by the fullscreen click to switch message_scroller between wrapped and full height.
     */
    private boolean mIsFullScreenON;
    private SeekBar mSeekBar;
    private RelativeLayout header;
    /**
     * Overlay in the details pane that swallows clicks and long clicks while it is visible.
     * onBlockStateChanged shows it when the proximity sensor reports an object close by and the
     * speaker is off.
     */
    private View mProximityLockView;
    private Sensor mProximitySensor;
    private SensorManager mSensorManager;
    /**
     * Id of the message shown in the details pane. playMessage compares it with the details
     * controller's activated id to choose between toggling playback and activating a new message.
     */
    private String mNewActivatedId;
    /**
     * Intent extra keys. NewActivatedId carries the selected message id to MessageDetailActivity
     * and to SalesforceAccount.
     */
    public static final String NewActivatedId = "CurrentActivatedId";
    public static final String PreviousActivatedId = "PreviousActivatedId";

    /**
     * Whether the shown message has no transcription. initViews uses it to choose between the
     * transcription views and the *_2 views, and populateContactData uses it to decide how a
     * hidden contact image collapses.
     */
    private boolean mIsTranscriptionEmpty;
    /**
     * Original call button text colors. They are saved the first time the button is greyed out, so
     * a later message with a dialable number can restore them.
     */
    private ColorStateList mCallButtonTextColors;
    /**
     * Request code for the settings activity. onActivityResult uses it to recheck the startup
     * configuration after the user leaves demo mode.
     */
    public static final int EXIT_DEMO = 101;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Track Push Notification when in background
        // listens for Notification and Registration Broad cast messages
        setBackgroundServiceTracker();
        m_pushStatusView = (TextView) findViewById(R.id.push_status);
        // The push status tracker exists only when the test console is enabled. onPause and
        // onResume check it for null before stopping or starting tracking.
        if (VvmConfiguration.isTestConsoleEnabled()) {
            m_pushStatusReceiver = new PushNotificationStateReceiver(this, m_pushStatusView);
        }
        // Registers for controller callbacks before checkStartupConfiguration runs. That call may
        // call back handleInitialConfiguration, which launches the wizard and finishes this
        // activity.
        getBrowseController().addListener(this);
        getBrowseController().checkStartupConfiguration();
        contactMerger = ContactMergerFactory.getContactMerger(this);
        // Add Welcome message for editions where it is needed
        if (getResources().getBoolean(R.bool.add_welcome_message)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            boolean initialSetupCompleted = preferences.getBoolean("initialConfigurationDone", false);
            if ((VvmApplication.getMessageContentManager().loadLocalMessage(WizardHelper.WELCOME_MESSAGE_ID) == null)
                    && (getBrowseController().getWelcomeMessageState() == false) && initialSetupCompleted) {
                addWelcomeMessage();
                getBrowseController().setWelcomeMessageState(true);

            }
        }
        // Registers the preference listener and, when C2DM is supported on both sides, may request
        // a registration id.
        doC2DMSetup();
        // Analytics is optional: every tracker use in this class first checks for a null tracker.
        // The session started here is stopped in onDestroy.
        if (WizardHelper.getGoogleAnalyticsTracker(this) != null)
            WizardHelper.getGoogleAnalyticsTracker(this).startNewSession("YOUR_GA_TRACKING_ID", 90, this);
    }

    @Override   
    public void onDestroy() {
        Log.i(TAG, "Destroying the browse activity");
        super.onDestroy();
        // Unregisters the three receivers registered in setBackgroundServiceTracker during
        // onCreate.
        unregisterReceiver(m_startBackLightServiceReceiver);
        unregisterReceiver(m_startServiceReceiver);
        unregisterReceiver(m_c2dmServiceReceiver);
        // The content observer exists only in the two-pane layout, where
        // InitialiseDetailsComponent registered it.
        if (mMessageContentObserver != null) {
            getContentResolver().unregisterContentObserver(mMessageContentObserver);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Pairs with the registration in doC2DMSetup.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (WizardHelper.getGoogleAnalyticsTracker(this) != null)
            WizardHelper.getGoogleAnalyticsTracker(this).stopSession();
    }

    @Override
    public void handleSpeakerButtonStateChanged(boolean state) {
        // Controller callback: resyncs the speaker toggle with the details controller's state,
        // then logs an analytics event naming the audio device change.
        this.updateSpeakerButtonState();
        if (WizardHelper.getGoogleAnalyticsTracker(this) != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            WizardHelper.getGoogleAnalyticsTracker(this).trackEvent(EVENT_CATEGORY_MESSAGE_DETAILS,
                    getResources().getString(R.string.audio_device_changed),
                    prefs.getString(PreferenceNames.Pdn, ""), 0);
        }
    }

    /**
     * Begin the timer that will cause the progress bar to be updated over
     * time.
     */
    private void initSeekBarUpdateTimer() {
        // Posts the first run right away, and SEEK_BAR_UPDATER then reposts itself.
        // killSeekBarUpdateTimer's removeCallbacks drops every pending post of the runnable, which
        // ends all running chains at once.
        mHandler.postDelayed(SEEK_BAR_UPDATER, UPDATE_SEEKBAR_INITIAL_DELAY);
    }

    /**
     * Stops the progress bar updating timer (presumably when the audio has
     * stopped playing.
     */
    private void killSeekBarUpdateTimer() {
        // mHandler is only created in InitialiseDetailsComponent, which runs only with a details
        // pane. In the single-pane layout this is a no-op.
        if (mHandler != null) {
            mHandler.removeCallbacks(SEEK_BAR_UPDATER);
        }
    }

    /**
     * Begin the timer that will check if the action panel should be shown or
     * not.
     */
    private void initActionPanelAutoHideTimer() {
        // Starts the repeating auto-hide check after 1000 ms. The check hides the panel only once
        // a countdown has been started and has run out.
        getHandler().postDelayed(ACTION_PANEL_HIDER, PANEL_HIDER_DELAY);
    }

    /**
     * Stop the action panel auto-hide timer.
     */
    private void killActionPanelAutoHideTimer() {
        Log.d(TAG, "killing the auto-hide timer");
        // removeCallbacks drops the pending post, which ends the self-rescheduling chain. onPause
        // calls this so no check runs while the activity is paused.
        getHandler().removeCallbacks(ACTION_PANEL_HIDER);
    }

    /**
     * Remembers when the auto-hide countdown was started.
     */
    void startActionPanelAutoHideCountdown() {
        // Each call overwrites the start time, so calling again restarts the full 5 s countdown.
        countdownStartTime = System.currentTimeMillis();
        Log.d(TAG, "Started the auto-hide countdown");
    }

    private void cancelActionPanelAutoHideCountdown() {
        Log.d(TAG, "Cancelling the auto-hide countdown");
        // Clearing the start time makes each following hider check keep the panel visible until a
        // new countdown starts.
        countdownStartTime = null;
    }

    private BrowseController getBrowseController() {
        // The cast holds because createController returns a BrowseController.
        return (BrowseController) getController();
    }

    /**
     * A timer task responsible for periodically scheduling with the control
     * the UI update.
     */
    private final Runnable SEEK_BAR_UPDATER = new Runnable() {

        @Override
        public void run() {
            // While sound is active, the bar's max is the sound duration and its progress is the
            // position, clamped to the duration. For example, duration 30000 and position 30150
            // give progress 30000.
            if (mController.isSoundActive()) {
                final int maxProgress = mController.getSoundDuration();
                final int currentProgress = mController.getSoundPosition();
                mSeekBar.setEnabled(true);
                mSeekBar.setMax(maxProgress);
                if (!seekBarDragging.get()) {
                    // A sound that is neither playing nor paused but has a non-zero position has
                    // run to its end. The bar is then filled and the icon reset to play.
                    if (!mController.isSoundPlaying() && (currentProgress > 0) && !mController.isSoundPaused()) {
                        mSeekBar.setProgress(maxProgress);
                        mPlayButton.setImageResource(R.drawable.ic_media_play);
                    } else {
                        mSeekBar.setProgress(currentProgress >= maxProgress ? maxProgress : currentProgress);
                    }
                }
            } else {
                // With no active sound, the bar is emptied and disabled so it cannot be dragged.
                mSeekBar.setProgress(0);
                mSeekBar.setMax(0);
                mSeekBar.setEnabled(false);
            }
            // Reposts itself every UPDATE_SEEKBAR_DELAY, so polling continues until
            // killSeekBarUpdateTimer removes it.
            mHandler.postDelayed(SEEK_BAR_UPDATER, UPDATE_SEEKBAR_DELAY);
        }
    };

    /**
     * A timer task responsible for checking if the action panel should be
     * auto-hidden.
     */
    private final Runnable ACTION_PANEL_HIDER = new Runnable() {
        @Override
        public void run() {
            /*
             * TODO: if some other dialog is showing, do not hide the
             * panel- it looks ugly, and we'll hide it anyways once the
             * other dialog goes away.
             */
            if (isActionPanelVisible()) {
                boolean shouldHide = false;
                if (countdownStartTime != null) {
                    // Example: a countdown started at 10000 and a check at 15400 give 5400, which
                    // is at least 5000. The panel is hidden and the start time cleared, so later
                    // checks do nothing until a new countdown starts.
                    final long timePassedSinceStart = System.currentTimeMillis() - countdownStartTime;
                    if (timePassedSinceStart >= HIDE_ACTION_PANEL_DELAY) {
                        Log.d(TAG, timePassedSinceStart + " ms passed, ok to auto-hide");
                        shouldHide = true;
                        countdownStartTime = null;
                    }
                }
                if (shouldHide) {
                    // hideActionPanel is queued as its own message on the same handler, so it runs
                    // after this check returns.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideActionPanel();
                        }
                    });
                }
            }
            // This check is repeated until the timer is killed
            getHandler().postDelayed(ACTION_PANEL_HIDER, PANEL_HIDER_DELAY);
        }
    };

    @Override
    protected BaseMessageListController<?> createController() {
        // Called by the base class to build its controller. getBrowseController casts this result
        // back to BrowseController.
        return new BrowseController(this);
    }

    @Override
    protected ListAdapter createMessageListAdapter() {
        // The adapter is built around the list controller and this activity.
        return new BrowseAdapter(getBrowseController(), this);
    }

    @Override
    protected void handleMessageViewClick(MessageView messageView) {
        super.handleMessageViewClick(messageView);
        final Message message = messageView.getMessage();
        if (message != null) {
            // Remembered so the no-viewer dialog can choose its text from this message's
            // attachment type.
            currentMessage = message;
            final String newActivatedId = message.getId();
            // The clicked message becomes the list controller's activated message before the
            // branches below test it.
            getBrowseController().setActivatedMessageId(newActivatedId);
            // For fax messages this URI points at the attachment handed to an external viewer.
            String messageAudioUri = VvmApplication.getMessageContentManager().getMessageAudioUri(newActivatedId);
            if (message instanceof VoicemailMessage) {
                String transcription = message.getTranscription();
                // && binds tighter than ||. The details therefore open when the id is non-empty
                // and equals the activated id, or whenever the message has a transcription.
                if (!TextUtils.isEmpty(newActivatedId)
                        && newActivatedId.equals(getBrowseController().getActivatedMessageId())
                        || (!TextUtils.isEmpty(transcription))) {
                    // Single-pane layout: the details open in MessageDetailActivity with the id as
                    // an extra. Two-pane layout: the message is shown in the details fragment.
                    if (detailsFragment == null) {
                        Intent intent = new Intent(this, MessageDetailActivity.class);
                        intent.putExtra(NewActivatedId, newActivatedId);
                        startActivity(intent);

                    } else {
                        showMessageOnDetailsFragment(newActivatedId);
                    }
                } else {
                    // Otherwise the message is activated in the list controller by its id.
                    getBrowseController().newActivateMessage(messageView.getMessage().getId());
                }
            } else if (message instanceof FaxMessage) {
                // Faxes open in an external viewer. A ".pdf" attachment is opened as
                // application/pdf and any other type as image/tiff. With no URI or no attachment
                // type, nothing opens.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if ((messageAudioUri != null) && (message.getAttachmentType() != null)) {
                    if (message.getAttachmentType().equals(".pdf")) {
                        intent.setDataAndType(Uri.parse(messageAudioUri), "application/pdf");
                    } else {
                        intent.setDataAndType(Uri.parse(messageAudioUri), "image/tiff");
                    }
                    try {
                        startActivity(intent);
                        // An unread fax is marked read only after the viewer starts. If no
                        // activity handles the type, startActivity throws, the error dialog is
                        // shown instead, and the status stays unread.
                        if (message.getMessageProperties().getStatus().equals(MessageProperties.MessageStatus.UNREAD)) {
                            getBrowseController().changeMessageStatus(message.getId(),
                                    MessageProperties.MessageStatus.READ);
                        }
                    } catch (ActivityNotFoundException e) {
                        showDialog(NO_VIEWER_AVAILABLE_DIALOG);
                    }
                }
            }
            // Logged for every non-null clicked message, whether or not anything opened.
            if (WizardHelper.getGoogleAnalyticsTracker(this) != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                WizardHelper.getGoogleAnalyticsTracker(this).trackEvent(EVENT_CATEGORY_MESSAGE_DETAILS,
                        getString(R.string.user_viewed_message), prefs.getString(PreferenceNames.Pdn, ""), 0);
            }
        }
    }

    @Override
    public void handleActivationChange(String fromId, final String toId) {
        Log.d(TAG, "Activation changed from " + fromId + " to " + toId);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework caches a dialog built here per id until removeDialog is called. The share
        // and call handlers call removeDialog so the next showDialog rebuilds the dialog with
        // current data.
        Dialog result;
        switch (id) {
        case DELETE_CONFIRMATION_DIALOG:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete_dialog_title));
            builder.setMessage(getString(R.string.delete_dialog_message));
            builder.setCancelable(true);
            builder.setNegativeButton(getString(R.string.delete_dialog_no_button), null);
            // Yes deletes the list controller's activated message; No just closes the dialog.
            builder.setPositiveButton(getString(R.string.delete_dialog_yes_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getBrowseController().deleteActivatedMessage();
                }
            });
            result = builder.create();
            break;
        case NO_VIEWER_AVAILABLE_DIALOG:
            final AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(getString(R.string.viewer_not_available_title));
            // The message text depends on the last clicked message's attachment: ".tif", ".pdf",
            // or a generic text. If no message was clicked, the dialog has only a title and an OK
            // button.
            if (currentMessage != null) {
                if (currentMessage.getAttachmentType().equals(".tif")) {
                    ab.setMessage(getString(R.string.tiff_viewer_not_available_detail));
                } else if (currentMessage.getAttachmentType().equals(".pdf")) {
                    ab.setMessage(getString(R.string.pdf_viewer_not_available_detail));
                } else {
                    ab.setMessage(getString(R.string.viewer_not_available_detail));
                }
            }
            ab.setCancelable(true);
            ab.setPositiveButton(getString(R.string.ok), null);
            result = ab.create();
            break;
        case SHARE_DIALOG_LIST:
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(true);
            alert.setTitle(getString(R.string.message_share));
            alert.setIcon(android.R.drawable.ic_menu_share);
            // The dialog is created first and its custom view, holding the email, SMS and
            // salesforce_button buttons, is attached below.
            AlertDialog alertDialog = alert.create();
            LayoutInflater factory = (LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            final View dialogLayout = factory.inflate(R.layout.dialog_button, null);
            Button emailButton = (Button) (dialogLayout.findViewById(R.id.email_button));
            Button smsButton = (Button) (dialogLayout.findViewById(R.id.sms_button));
            final Button salesForceButton = (Button) dialogLayout.findViewById(R.id.salesforce_button);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            boolean isSalesForceSettingOn = preferences.getBoolean(PreferenceNames.EnableSalesForceIntegration, false);
            // The salesforce_button stays visible only when its integration preference is on and
            // SalesforceActivity reports a login; otherwise it is removed from the layout.
            if (!isSalesForceSettingOn || !SalesforceActivity.isSalesforceLoggedIn(getBaseContext())) {
                salesForceButton.setVisibility(View.GONE);
            }
            // Reads mergedContact, which populateContactData sets. This dialog can therefore only
            // be built after a message has been shown in the details pane.
            String sendername = mergedContact.getMergedIdentity().getBestRepresentation();
            // An anonymous sender has no number to text, so the SMS button is disabled.
            if (ANONYMOUS.equalsIgnoreCase(sendername)) {
                smsButton.setEnabled(false);
            }
            // On FROYO and later the SMS button is hidden on devices without telephony. Older
            // versions keep it shown.
            if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
                PlatformSdk8 psdk8 = new PlatformSdk8();
                if (!psdk8.getTelephonyExists(this))
                    smsButton.setVisibility(View.GONE);
            }
            // Each share action removes the dialog afterwards, so it is rebuilt the next time it
            // is shown.
            OnClickListener clicklistener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                    case R.id.sms_button:
                        shareBySMS();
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
                    }
                }
            };
            emailButton.setOnClickListener(clicklistener);
            smsButton.setOnClickListener(clicklistener);
            salesForceButton.setOnClickListener(clicklistener);
            alertDialog.setView(dialogLayout);
            result = alertDialog;
            break;
        case CALL_DIALOG_LIST:
            AlertDialog.Builder callAlert = new AlertDialog.Builder(this);
            callAlert.setCancelable(true);
            // The call chooser is built the same way: the dialog is created, then given the
            // call_options layout.
            final AlertDialog callDialog = callAlert.create();
            LayoutInflater callLayoutInflater = (LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            final View callOptionView = callLayoutInflater.inflate(R.layout.call_options, null);
            Button nativePhoneButton = (Button) (callOptionView.findViewById(R.id.native_phone_button));
            Button briaButton = (Button) (callOptionView.findViewById(R.id.bria_button));
            Button cancelButton = (Button) (callOptionView.findViewById(R.id.cancel_button));
            OnClickListener callclicklistener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The number is read from mMessage at click time, so it follows whichever
                    // message is shown when the button is pressed.
                    final String phoneNum = mMessage.getSender().getPhoneNumber();
                    switch (view.getId()) {
                    case R.id.native_phone_button:
                        makeNativePhoneCall(phoneNum);
                        removeDialog(CALL_DIALOG_LIST);
                        break;
                    case R.id.bria_button:
                        makeCallThroughBria(phoneNum);
                        removeDialog(CALL_DIALOG_LIST);
                        break;
                    // Cancel only dismisses the dialog, keeping the cached one for reuse. The two
                    // call choices remove it instead.
                    case R.id.cancel_button:
                        dismissDialog(CALL_DIALOG_LIST);
                        break;
                    }
                }
            };
            nativePhoneButton.setOnClickListener(callclicklistener);
            briaButton.setOnClickListener(callclicklistener);
            cancelButton.setOnClickListener(callclicklistener);
            callDialog.setView(callOptionView);
            result = callDialog;
            break;
        case BRIA_UNAVAILABLE_DIALOG:
            // Shown when no call path exists: the external calling integration is off and the
            // device has no telephony. It is also shown from makeCallThroughBria's catch.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(getString(R.string.bria_unavailable));
            alertBuilder.setCancelable(true);
            alertBuilder.setPositiveButton(getString(R.string.ok), null);
            result = alertBuilder.create();
            break;
        default:
            // Ids not handled here, such as any defined by the base class, go to the superclass.
            result = super.onCreateDialog(id);
            break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.first_menu, menu);
        // MenuCompat sets the action-bar placement on versions that have an action bar: settings
        // shows if there is room, manage always shows.
        MenuCompat.setShowAsAction(menu.findItem(R.id.menu_setting), MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuCompat.setShowAsAction(menu.findItem(R.id.menu_manage), MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_setting:
            Intent startSettingsActivity = new Intent(this, SettingsActivity.class);
            // Started for a result with EXIT_DEMO so onActivityResult can recheck the startup
            // configuration when settings return.
            startActivityForResult(startSettingsActivity, EXIT_DEMO);
            break;
        case R.id.menu_manage:
            // Start the activity
            Intent manageIntent = new Intent(this, ManageActivity.class);
            startActivity(manageIntent);
            if (WizardHelper.getGoogleAnalyticsTracker(this) != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                WizardHelper.getGoogleAnalyticsTracker(this).trackEvent(EVENT_CATEGORY_LIST,
                        getString(R.string.multiselect_used), prefs.getString(PreferenceNames.Pdn, ""), 0);
            }
            break;
        case R.id.menu_refresh:
            // Refresh asks the list controller for a server sync. Its progress comes back through
            // the handleMessageSync callbacks.
            getBrowseController().syncMessages();
            break;
        case R.id.menu_help:
            Intent startHelpActivity = new Intent(this, HelpActivity.class);
            startActivity(startHelpActivity);
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public void handleSoundFinished() {
        Log.d(TAG, "sound finished");

        // Stops the seek bar poll and resets the details pane bar and icon. mSeekBar is null in
        // the single-pane layout, hence the check.
        killSeekBarUpdateTimer();
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
            mPlayButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    @Override
    public void handleSoundStarted() {
        Log.d(TAG, "sound started");
    }

    @Override
    protected View createActionPanel() {
        // The action panel is just a vertical linear layout with some
        // buttons/text views, as defined in "browse_action_panel.xml"
        // resource.
        View result = LayoutInflater.from(this).inflate(R.layout.browse_action_panel, null);
        // Save some of top views for later access
        audioSeekBar = (SeekBar) result.findViewById(R.id.audio_seek_bar);
        // The panel seek bar seeks through the list controller when the drag ends. seekBarDragging
        // is shared with the details seek bar.
        audioSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarDragging.set(false);
                final int newPosition = seekBar.getProgress();
                getBrowseController().seekAudioTo(newPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarDragging.set(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // And now the buttons in the panel
        callButton = (Button) result.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        emailButton = (Button) result.findViewById(R.id.email_button);
        emailButton.setOnClickListener(this);
        smsButton = (Button) result.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        deleteButton = (Button) result.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        audioPositionView = (TextView) result.findViewById(R.id.audio_position);
        audioPositionView.setText(StringFormatter.formatAudioTime((0)));
        audioTimeLeftView = (TextView) result.findViewById(R.id.audio_time_left);
        audioTimeLeftView.setText(StringFormatter.formatAudioTime(0));
        transcriptionPanel = (ViewGroup) result.findViewById(R.id.transcription_panel);
        // The transcription panel and the ad start hidden.
        transcriptionPanel.setVisibility(View.GONE);
        transcriptionText = (TextView) result.findViewById(R.id.transcription_text);
        transcriptionText.setMovementMethod(new ScrollingMovementMethod());
        transcriptionAd = (TextView) result.findViewById(R.id.transcription_ad);
        transcriptionAd.setVisibility(View.GONE);
        // Returning false lets the touch continue to the scrolling movement method, so the text
        // still scrolls.
        transcriptionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                /* Assume that if the user touched transcription, he might read it... */
                startActionPanelAutoHideCountdown();
                return false;
            }
        });
        return result;
    }

    @Override
    protected void handleActionPanelAnimationEnd() {
        super.handleActionPanelAnimationEnd();
        // After the panel animation, scrolls the list so the activated message sits at the top.
        // findPositionForId returns null when the id is not in the list, which is only logged.
        final String currentActivatedId = getBrowseController().getActivatedMessageId();
        if (currentActivatedId != null) {
            final Integer positionToScrollTo = findPositionForId(currentActivatedId);
            if (positionToScrollTo == null) {
                Log.w(TAG, "position for id " + currentActivatedId + " not found");
            } else {
                getMessageListView().setSelectionFromTop(positionToScrollTo, 0);
            }
        }
    }

    @Override
    protected void onPause() {
        // The push status tracker stops only if it was created in onCreate.
        if (m_pushStatusReceiver != null) {
            m_pushStatusReceiver.stopTracking();
        }
        // Both polling chains stop while paused. onResume restarts only the auto-hide one; the
        // seek bar poll restarts on the next play or the next message shown.
        killActionPanelAutoHideTimer();
        killSeekBarUpdateTimer();
        getBrowseController().onActivityPaused();
        // The details pane's receiver and sensor, registered in onResume.
        if (mController != null) {
            unregisterReceiver(mPhoneStateReceiver);
        }
        if (mProximitySensor != null) {
            mSensorManager.unregisterListener(this);
        }

        // super.onPause runs last, after this activity's own teardown.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list controller is told first, before the receivers and sensor are registered again.
        getBrowseController().onActivityResumed();
        if (m_pushStatusReceiver != null) {
            m_pushStatusReceiver.startTracking();
        }
        initActionPanelAutoHideTimer();
        if (mController != null) {
            registerReceiver(mPhoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
        if (mProximitySensor != null) {
            mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // needResync is a one-shot flag. It is cleared with commit before syncing, so a later
        // resume does not sync again.
        if (preferences.getBoolean("needResync", false)) {
            Log.i(TAG, "Need re-sync flag was set - resyncing");
            preferences.edit().putBoolean("needResync", false).commit();
            getBrowseController().syncMessages();
        }
        // Without a sensor no reading would ever hide the overlay again.
        if (mProximityLockView != null && mProximitySensor != null) {
            // Each resume starts with the screen blocked. The first sensor reading that reports
            // far hides the overlay again in onBlockStateChanged.
            mProximityLockView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Loads the list controller's activated message for the action panel buttons. Each branch
        // below dereferences it, so those buttons rely on a message having been activated.
        Message  message = getBrowseController().loadMessage(getBrowseController().getActivatedMessageId());
        // Call and SMS need a non-empty sender number; otherwise the click does nothing.
        if (view == callButton) {
            String mobileNumberToSend = message.getSender().getPhoneNumber();
            if (Strings.hasValue(mobileNumberToSend)) {
                com.fenleren.vvm.android.misc.Platform.callPhone(this, mobileNumberToSend);
            }
        } else if (view == smsButton) {
            String mobileNumber = message.getSender().getPhoneNumber();
            if (Strings.hasValue(mobileNumber)) {
                com.fenleren.vvm.android.misc.Platform.sendSms(this, mobileNumber);
            }
        } else if (view == emailButton) {
            // The email recipient comes from the sender merged with local contact data.
            final ContactIdentity senderIdentityToEmail = contactMerger.mergeWithLocalData(
                        this, message.getSender())
                    .getMergedIdentity();
            // For a voicemail with stored audio, the user is asked whether to attach the audio.
            // Declining, having no audio, or any non-voicemail message sends a reply without an
            // attachment.
            if (message instanceof VoicemailMessage) {
                // get Audio path to email, display prompt
                final String audioUri = getController().getMessageAudioPath(message.getId());
                Log.d(TAG, "Audio uri: " + audioUri);
                if (audioUri == null) {
                    replyByEmail(message, senderIdentityToEmail, null);
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle(R.string.email_attachment_dialog_title);
                    alertBuilder.setMessage(R.string.email_attachment_dialog_message);
                    alertBuilder.setPositiveButton(getString(R.string.email_attachment_dialog_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    replyByEmail(message, senderIdentityToEmail, audioUri);
                                }
                            });
                    alertBuilder.setNegativeButton(getString(R.string.email_attachment_dialog_no),
                            new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                                    replyByEmail(message, senderIdentityToEmail, null);
                                }
                            });
                    alertBuilder.show();
                }
            } else {
                replyByEmail(message, senderIdentityToEmail, null);
            }
        } 
        else if (view == deleteButton) {
            // Confirmation is always asked here, unlike the details pane, which checks
            // askBeforeDelete.
            showDialog(DELETE_CONFIRMATION_DIALOG);
        }
        // In the two-pane layout clicks other than the action panel call and delete buttons are
        // also passed on to the details handler, which matches on view ids.
        if (detailsFragment != null && view != callButton && view != deleteButton) {
            onClickDetailScreen(view);
        }
    }

    private void replyByEmail(Message message, ContactIdentity identity, String audioUri) {
        // The subject prefix is "RE: " without an attachment and "FW: " with one, e.g. "FW:
        // Voicemail from <sender> on <date>", where the date uses the device's short date format.
        String subject = (audioUri == null ? "RE: " : "FW: ") + "Voicemail from " + identity.getBestRepresentation()
                + " on " + DateFormat.getDateFormat(this).format(message.getSendingDate());
        String text = "";
        // The transcription is quoted in the body only when the list controller has transcriptions
        // enabled and the message has one; otherwise the body is empty.
        if (getBrowseController().transcriptionsEnabled() && message.hasTranscription()) {
            text = identity.getBestRepresentation() + " " + getString(R.string.quote_prefix) + ":\n"
                    + message.getTranscription();
        }
        // The recipient is the identity's email address; audioUri is passed as is, possibly null.
        com.fenleren.vvm.android.misc.Platform.sendEmail(this, identity.getEmailAddress(), subject, text, audioUri);
    }

    @Override
    public void handleInitialConfiguration() {
        // Launch the setup assistant
        final Intent intent = new Intent(this, WizardIntroActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleSoundPaused() {
        // Pausing starts the 5 s countdown, so the panel hides if the user leaves it alone.
        startActionPanelAutoHideCountdown();
    }

    /**
     * Place the welcome message in Messages database.
     */
    private void addWelcomeMessage() {
        Context context = VvmApplication.getContext();
        // The insert is wrapped in begin and commit queries on the provider's transaction URIs.
        // Those queries are made only for their side effect, and the returned cursors are not
        // read.
        context.getContentResolver().query(MessageProvider.getBeginTransactionUri(context), null, null, null, null);
        final ContentValues values = MessagingModel.tabulate(createWelcomeMessage(), false);
        context.getContentResolver().insert(MessageProvider.getUri(context), values);
        context.getContentResolver().query(MessageProvider.getCommitTransactionUri(context), null, null, null, null);

        // An audio failure is logged and swallowed, so the message row stays even without its
        // audio. addWelcomeMessageAudio rethrows IOException as RuntimeException so it reaches
        // this catch.
        try {
            addWelcomeMessageAudio();
        } catch (RuntimeException ex) {
            Log.e(TAG, "Error while storing welcome message audio on SD card");
        }
    }

    private Message createWelcomeMessage() {
        // The sender's name, email and phone come from string resources.
        ContactIdentity sender = new ContactIdentity();
        sender.setEmailAddress(this.getString(R.string.welcome_message_sender_EmailAddress));
        sender.setPersonalName(this.getString(R.string.welcome_message_sender));
        sender.setPhoneNumber(this.getString(R.string.welcome_message_sender_phone));
        // Unread, with transcription marked available, so it appears as a new message with text.
        MessageProperties properties = new MessageProperties(MessageProperties.MessagePriority.NORMAL,
                MessageProperties.MessageStatus.UNREAD, MessageProperties.MessageSensitivity.NORMAL);
        properties.setTranscriptionStatus(MessageProperties.TranscriptionStatus.AVAILABLE);
        String transcription = this.getString(R.string.welcome_message_text);
        // The audio length is parsed from a string resource; a non-numeric value throws
        // NumberFormatException here.
        AudioProperties audioProperties = new AudioProperties(Integer.parseInt(this
                .getString(R.string.welcome_message_audio_length)));
        // The sending date is the moment the message is created.
        Date sendingDate = new Date();
        // WizardHelper.WELCOME_MESSAGE_ID is the id used for the welcome message. loadLocalMessage,
        // openBestOutputStream, populateContactData and handleProfileIconClick test for this same
        // id.
        VoicemailMessage result = new VoicemailMessage(WizardHelper.WELCOME_MESSAGE_ID, sender, sendingDate, properties,
                audioProperties);
        result.setTranscription(transcription);
        return result;
    }

    private void addWelcomeMessageAudio() {
        // Without mounted external storage, only a warning is logged. openBestOutputStream's
        // internal-storage branch is therefore not reached from this path unless the storage state
        // changes between the two checks.
        if (isExternalStorageAvailable()) {
            FileOutputStream out = null;
            try {
                // The cast holds because both branches of openBestOutputStream return a
                // FileOutputStream.
                out = (FileOutputStream) openBestOutputStream(VvmApplication.getContext(), WizardHelper.WELCOME_MESSAGE_ID);
                write(out);
            } catch (IOException ex) {
                Log.e(TAG, "Error when storing audio for WELCOME_MESSAGE ", ex);
                // Wrapped so that addWelcomeMessage's RuntimeException catch logs it.
                throw new RuntimeException(ex);
            } finally {
                // out stays null if opening failed, so close is attempted only for a stream that
                // was opened; a close failure is only logged.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        Log.e(TAG, "Error when closing audio for WELCOME_MESSAGE ", ex);
                    }
                }
            }
        } else {
            Log.w(TAG, "Failed to store audio for WELCOME_MESSAGE: storage not available");
        }
    }

    private boolean isExternalStorageAvailable() {
        // Only MEDIA_MOUNTED counts. A read-only mount reports a different state and is treated as
        // unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Opens best output stream for the message.
     */
    private OutputStream openBestOutputStream(Context context, String messageId) throws IOException {
        // The file name is the message id plus ".wav", e.g. id X gives X.wav.
        final String audioFileName = messageId + ".wav";
        FileOutputStream result;
        if (isExternalStorageAvailable()) {
            // We will store it on the external storage, in the vvm directory
            final File externalFile = new File(getExternalStorageDirectory(), audioFileName);
            Log.d(TAG, "Will store audio for " + messageId + " in the external storage at " + externalFile);
            // An existing file is only logged. The FileOutputStream below truncates it and writes
            // it again.
            if (!externalFile.createNewFile()) {
                Log.w(TAG, "Already exists: " + externalFile + " on external storage");
            }
            result = new FileOutputStream(externalFile);
        } else {
            // We will store it on the internal storage, in the APK's
            // private storage
            Log.d(TAG, "Will store audio for " + messageId + " in the private storage at" + audioFileName);
            // MODE_PRIVATE: the file is readable only by this app and is overwritten if present.
            result = context.openFileOutput(audioFileName, Context.MODE_PRIVATE);
        }
        return result;
    }

    private File getExternalStorageDirectory() {
        // Uses a "vvm" folder under the external storage root, created on demand. If mkdir fails,
        // the caller's createNewFile throws IOException.
        final File dir = new File(Environment.getExternalStorageDirectory(), "vvm");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    private final void write(OutputStream out) throws IOException {
        InputStream in = null;
        try {
            in = getResources().openRawResource(R.raw.welcomemsg);
            final byte[] buffer = new byte[1024];
            boolean done = false;
            while (!done) {
                final int bytesRead = in.read(buffer, 0, buffer.length);
                if (bytesRead < 0) {
                    done = true;
                } else {
                    out.write(buffer, 0, bytesRead);
                }
            }
        } finally {
            Streams.closeQuietly(in);
        }
    }

    private void setBackgroundServiceTracker() {
        Intent startServiceIntent = new Intent(START_SERVICE_ACTION);
        // Set the Alarm Manager to keep the service tracking at regular intervals
        m_startServiceReceiver = new StartServiceReceiver();
        // Registered on the activity context, so these receivers work only while this activity
        // lives; onDestroy unregisters them.
        registerReceiver(m_startServiceReceiver, new IntentFilter(START_SERVICE_ACTION));
        m_startBackLightServiceReceiver = new StartBackLightServiceReceiver();
        // Screen-on broadcasts also start the background service, through
        // StartBackLightServiceReceiver. The platform delivers this action only to receivers
        // registered in code.
        registerReceiver(m_startBackLightServiceReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // Register c2dm Service Receiver to receive the broadcast on a new notification
        m_c2dmServiceReceiver = new C2DMServiceReceiver();
        registerReceiver(m_c2dmServiceReceiver, new IntentFilter(C2DM_NOTIFICATION_ACTION));

        // The fixed request code 1 and FLAG_UPDATE_CURRENT give each onCreate the same
        // PendingIntent. setRepeating therefore replaces the earlier alarm instead of adding a
        // second one.
        PendingIntent startServicePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1,
                startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // The first alarm fires 300000 ms from now, then every 300000 ms.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + serviceTrackInterval,
                serviceTrackInterval, startServicePendingIntent);
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen before the default back handling runs.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    void getC2DMRegistrationKey() {
        Log.i(TAG, "start registration process with c2dm");
        // Asks the C2DM service to register. The "app" extra is a PendingIntent that identifies
        // this package, and "sender" is the account id from WizardHelper. A registration id stored
        // later under "registrationId" is handled in onSharedPreferenceChanged.
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        intent.putExtra("sender", WizardHelper.getC2DMAccountId(this));
        startService(intent);
    }

    void sendC2DMInfoToServer(boolean isServerSupportC2DM) {
        // if not supported on server , no task to be made ,return
        if (!WizardHelper.isC2DMServiceImplementedOnServer(this)) {
            enableC2DMReceivers(false);
            Log.i(TAG, "c2dmInfoUpdate service is not supported at server");
            return;
        }
        // A running task is cancelled before a new one starts, so only the latest setting is
        // pending. cancel(true) may interrupt the request in progress.
        if (m_c2dmTask != null) {
            m_c2dmTask.cancel(true);
        }
        m_c2dmTask = new C2DMAsyncTask();
        // The boolean becomes params[0] in doInBackground.
        m_c2dmTask.execute(isServerSupportC2DM);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String registrationId = prefs.getString("registrationId", "");
        // A new registration id is sent only when both device and server support C2DM.
        if (key.equals("registrationId")) {
            // send to server if only supported on server and device
            if (WizardHelper.isC2DMsupportedOnDevice(this) && WizardHelper.isC2DMsupportedOnServer(this)) {
                Log.i(TAG, "send c2dm info to server from reg id change pref");
                sendC2DMInfoToServer(true);
            }
        } else if (key.equals("serverSupportedC2DM")) {
            if (WizardHelper.isC2DMsupportedOnDevice(this)) {
                if (WizardHelper.isC2DMsupportedOnServer(this)) {
                    // if reg id not available, request one
                    if (TextUtils.isEmpty(registrationId)) {
                        Log.i(TAG, "Get reg key after change in server support prefs");
                        enableC2DMReceivers(true);
                        getC2DMRegistrationKey();
                    } else {
                        Log.i(TAG, "send c2dm info to server from server support change pref");
                        sendC2DMInfoToServer(true);
                    }
                } else {
                    Log.i(TAG, "send c2dm info to server from server support change pref");
                    sendC2DMInfoToServer(false);
                }
            } else {
                Log.i(TAG, "send c2dm info to server from server support change pref");
                sendC2DMInfoToServer(false);
            }
        }
    }

    private void doC2DMSetup() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is registered before any registration request, so the later registrationId
        // change is seen. onDestroy unregisters it.
        prefs.registerOnSharedPreferenceChangeListener(this);
        boolean initialSetupCompleted = preferences.getBoolean("initialConfigurationDone", false);
        String registrationId = prefs.getString("registrationId", "");
        // Request a registration key when C2DM is supported on device and
        // server and no key is stored yet
        if (WizardHelper.isC2DMsupportedOnDevice(this) && WizardHelper.isC2DMsupportedOnServer(this)
                && initialSetupCompleted) {
            Log.i(TAG, "Get reg key in setup");

            if (TextUtils.isEmpty(registrationId)) {
                getC2DMRegistrationKey();
            }
        }
    }

    private void enableC2DMReceivers(boolean enable) {
        ComponentName registrationreceiverComponent = new ComponentName(this, C2DMRegistrationReceiver.class);
        ComponentName messagereceiverComponent = new ComponentName(this, C2DMMessageReceiver.class);
        // Enabling is unconditional. Disabling happens only when both receivers are explicitly
        // enabled, so components still in their default state are left untouched.
        int registrationStatus = getPackageManager().getComponentEnabledSetting(registrationreceiverComponent);
        int messageStatus = getPackageManager().getComponentEnabledSetting(messagereceiverComponent);
        if (enable) {
            Log.i(TAG, "Enable c2dm listners");
            // DONT_KILL_APP keeps the app's process running while the component state changes.
            getPackageManager().setComponentEnabledSetting(registrationreceiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            getPackageManager().setComponentEnabledSetting(messagereceiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else if ((registrationStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                && (messageStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
            Log.i(TAG, "Disable c2dm listners");
            getPackageManager().setComponentEnabledSetting(registrationreceiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            getPackageManager().setComponentEnabledSetting(messagereceiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        }
    }

    public class StartServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, StartServiceReceiver.class.getSimpleName() + "Alarm clicked, starting background service");
            // The service intent carries only an action: the class name of the brand background
            // service.
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(Brand.BrandedBackgroundServiceClass.getName());
            context.startService(serviceIntent);

        }
    }

    /*
     * On Receiving a new C2DM Notification
     */
    public class C2DMServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Received C2DM notification");
            // The action is checked again, although the receiver's filter matches only this
            // action.
            if (C2DM_NOTIFICATION_ACTION.equals(intent.getAction())) {
                getBrowseController().syncMessages();
            }
        }
    }

    /**
     * The result is the WebServiceException thrown during the request, or null on success.
     * onPostExecute reads it on the UI thread.
     */
    class C2DMAsyncTask extends AsyncTask<Boolean, Object, WebServiceException> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected WebServiceException doInBackground(Boolean... params) {
            WebServiceException ex = null;
            boolean setting = false;
            // A missing or null argument means disable.
            if (params.length >= 1 && params[0] !=null)
                setting = params[0];
            final Context ctx = BrowseActivity.this;
            final MessagingService messagingService = MessagingHelper.getMessagingService(ctx);
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BrowseActivity.this);
                String registrationId = prefs.getString("registrationId", "");
                C2DMResult c2dmResult;
                // Enabling turns the receivers on and sends "true" with the stored id. Disabling
                // turns them off and sends "false" with an empty id. The receivers change before
                // the server replies, even if the call then fails.
                if (setting) {
                    enableC2DMReceivers(true);
                    c2dmResult = messagingService.c2dmSetting("true", registrationId);
                } else {
                    enableC2DMReceivers(false);
                    c2dmResult = messagingService.c2dmSetting("false", "");
                }
                boolean updated = false;
                // A null result counts as not updated.
                if (c2dmResult != null) {
                    updated = c2dmResult.getStatus();
                    Log.i(TAG, "updated the c2dm info at server with :" + setting + " and status is :" + updated);
                } else {
                    updated = false;
                    Log.i(TAG, "could not updat c2dm info at server with :" + setting + " and status is :" + updated);
                }
                // remember whether the server accepted the update
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("C2DMInfoupdated", updated);
                edit.commit();

            } catch (RequestNotSupportedException rnse) {
                // Either exception type is handed to onPostExecute, which resets C2DMInfoupdated
                // to false.
                ex = rnse;
            } catch (WebServiceException anyException) {
                ex = anyException;
            }
            return ex;
        }

        @Override
        protected void onPostExecute(WebServiceException ex) {
            if (ex != null) {
                // mark the c2dm info as not updated
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BrowseActivity.this);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("C2DMInfoupdated", false);
                edit.commit();
                Log.w(TAG, "c2dmInfo update failed");
            } else
                Log.i(TAG, "c2dmInfo update success");
        }

        @Override
        protected void onCancelled() {
        }
    }

    public class StartBackLightServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, StartBackLightServiceReceiver.class.getSimpleName() + ": Received backlight ON");
            // Starts the same background service as the alarm, on every screen-on broadcast.
            Intent backlightServiceIntent = new Intent();
            backlightServiceIntent.setAction(Brand.BrandedBackgroundServiceClass.getName());
            context.startService(backlightServiceIntent);
        }
    }

    @Override
    public void createComponents() {
        // Before HONEYCOMB the window title is removed. requestWindowFeature has to be called
        // before setContentView.
        if (com.fenleren.vvm.android.misc.Platform.getPlatformSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.message_fragment);
        // The list, status bar and action panel are located inside the list fragment's main
        // layout.
        layout = (RelativeLayout) ((BrowseFragment) getSupportFragmentManager().findFragmentById(R.id.tutlist_fragment)).findViewById(R.id.mainlayout);
        statusBar = (TextView) findViewById(R.id.status_bar);
        messageListView = (ListView) layout.findViewById(R.id.message_list_view);
        messageListView.setAdapter(createMessageListAdapter());
        messageListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The view that was clicked must be the MessageView
                handleMessageViewClick((MessageView) view);
            }
        });
        // The action panel is pinned to the bottom of its parent at full width.
        // createActionPanelAnimations builds its show and hide animations.
        actionPanel = createActionPanel();
        actionPanel.setId(ACTION_PANEL_ID);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionPanel.setLayoutParams(layoutParams);
        createActionPanelAnimations();
        serverProgressBar = (ProgressBar) findViewById(R.id.server_progress_bar);
        logoIcon = (ImageView) findViewById(R.id.logo_icon);

        // A details fragment exists only in the two-pane layout. Its presence decides whether the
        // details controller, handler and content observer are created.
        detailsFragment = (BrowseDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.tutdetails_fragment);
        if (detailsFragment != null) {
            detailLayout = (FrameLayout) detailsFragment.findViewById(R.id.detailsLayout);
            InitialiseDetailsComponent();
        }
        if (com.fenleren.vvm.android.misc.Platform.getPlatformSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            // From HONEYCOMB on, the separate header fragment is hidden.
            header = (RelativeLayout) findViewById(R.id.header_fragment);
            header.setVisibility(View.GONE);
        }
    }

    private void InitialiseDetailsComponent() {

        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        ANONYMOUS = getResources().getString(R.string.anonymous);
        UNAVAILABLE = getResources().getString(R.string.unavailable);
        // A second BrowseController with this activity as listener, separate from the base class's
        // controller. Controller callbacks can therefore come from both.
        mController = new BrowseController(this);
        mController.addListener(this);
        mHandler = new Handler();
        mContactMerger = ContactMergerFactory.getContactMerger(this);
        mMessageContentObserver = new MessageContentObserver();
        // The observer watches the message URI without descendants; its onChange only calls super.
        getContentResolver().registerContentObserver(MessageProvider.getUri(this), false, mMessageContentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {

        // The details layout holds two view sets: one for a transcription and a *_2 set without
        // one. The *_2 set is used when transcriptions are not shown or the text is empty. The
        // fields below point at whichever set is visible, so later code does not need to know
        // which one.
        if (WizardHelper.shouldShowTranscription(this)) {
            if (mIsTranscriptionEmpty) {
                detailsFragment.findViewById(R.id.empty_message_scroller).setVisibility(View.VISIBLE);
                detailsFragment.findViewById(R.id.message_scroller).setVisibility(View.GONE);
                mContactImageView = (ImageView) detailsFragment.findViewById(R.id.contact_image_2);
                mShadowImageView = ((ImageView) detailsFragment.findViewById(R.id.shadow_image_2));
                mContactNameView = (TextView) detailsFragment.findViewById(R.id.contact_name_2);
                mContactDetailView = (TextView) detailsFragment.findViewById(R.id.contact_detail_2);
                mMessageView = (TextView) detailsFragment.findViewById(R.id.message_text_2);
                mDateTimeView = (TextView) detailsFragment.findViewById(R.id.date_time_2);
            } else {
                detailsFragment.findViewById(R.id.empty_message_scroller).setVisibility(View.GONE);
                detailsFragment.findViewById(R.id.message_scroller).setVisibility(View.VISIBLE);

                mContactImageView = (ImageView) detailsFragment.findViewById(R.id.contact_image);
                mShadowImageView = ((ImageView) detailsFragment.findViewById(R.id.shadow_image));
                mContactNameView = (TextView) detailsFragment.findViewById(R.id.contact_name);
                mContactDetailView = (TextView) detailsFragment.findViewById(R.id.contact_detail);
                mMessageView = (TextView) detailsFragment.findViewById(R.id.message_text);
                mDateTimeView = (TextView) detailsFragment.findViewById(R.id.date_time);
            }
        } else {
            detailsFragment.findViewById(R.id.empty_message_scroller).setVisibility(View.VISIBLE);
            detailsFragment.findViewById(R.id.message_scroller).setVisibility(View.GONE);

            mContactImageView = (ImageView) detailsFragment.findViewById(R.id.contact_image_2);
            mShadowImageView = ((ImageView) detailsFragment.findViewById(R.id.shadow_image_2));
            mContactNameView = (TextView) detailsFragment.findViewById(R.id.contact_name_2);
            mContactDetailView = (TextView) detailsFragment.findViewById(R.id.contact_detail_2);
            mMessageView = (TextView) detailsFragment.findViewById(R.id.message_text_2);
            mDateTimeView = (TextView) detailsFragment.findViewById(R.id.date_time_2);
        }

        mContactImageView.setOnClickListener(this);
        mCallButton = (Button) detailsFragment.findViewById(R.id.call_button);
        mCallButton.setOnClickListener(this);
        // On FROYO and later the call button is hidden on devices without telephony. It is shown
        // again when both the enable_bria_integration flag and the EnableBriaIntegration
        // preference are on, since calls can then go through that route.
        if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
            PlatformSdk8 psdk8 = new PlatformSdk8();
            if (!psdk8.getTelephonyExists(this))
                mCallButton.setVisibility(View.GONE);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean briaIntegrationEnabled = preferences.getBoolean(
                PreferenceNames.EnableBriaIntegration, false);
        if (getResources().getBoolean(R.bool.enable_bria_integration)) {
            if (briaIntegrationEnabled) {
                mCallButton.setVisibility(View.VISIBLE);
            }
        }
        mShareButton = (ImageView) detailsFragment.findViewById(R.id.share_button);
        mShareButton.setOnClickListener(this);
        mDeleteButton = (ImageView) detailsFragment.findViewById(R.id.delete_button);
        mDeleteButton.setOnClickListener(this);
        // In demo mode, meaning the brand flag and the Democlicked preference are both set, the
        // delete button is disabled.
        if (getResources().getBoolean(R.bool.enable_demo_integration)
                && preferences.getBoolean("Democlicked", false)) {
            mDeleteButton.setEnabled(false);
        }
        initAudioViews();
    }

    private void initAudioViews() {
        mSpeakerButton = (ToggleButton) detailsFragment.findViewById(R.id.speaker_button);
        // The speaker toggle gets a listener and its state on ECLAIR_MR1, and on FROYO or later
        // devices with telephony. In other cases it keeps its layout visibility and gets no
        // listener, though mSpeakerButton is still assigned.
        if (Platform.getPlatformSdkLevel() == Build.VERSION_CODES.ECLAIR_MR1) {
            mSpeakerButton.setVisibility(View.VISIBLE);
            mSpeakerButton.setOnClickListener(this);
            updateSpeakerButtonState();
        }
        if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
            PlatformSdk8 psdk8 = new PlatformSdk8();
            if (psdk8.getTelephonyExists(this)) {
                mSpeakerButton.setVisibility(View.VISIBLE);
                mSpeakerButton.setOnClickListener(this);
                updateSpeakerButtonState();
            }
        }
        mPlayButton = (ImageView) detailsFragment.findViewById(R.id.play_button);
        mPlayButton.setOnClickListener(this);

        mSeekBar = (SeekBar) detailsFragment.findViewById(R.id.audio_seek_bar);
        // The details seek bar seeks through the details controller, then refreshes the play icon
        // from the new state.
        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarDragging.set(false);
                final int newPosition = seekBar.getProgress();
                mController.seekAudioTo(newPosition);
                checkAudioState();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarDragging.set(true);
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    private void updateSpeakerButtonState() {
        // Reads from the details controller. InitialiseDetailsComponent and initAudioViews must
        // have run first.
        final boolean result = mController.getSpeakerButtonState();
        mSpeakerButton.setChecked(result);
    }

    private void setSpeakerOn(boolean state) {
        // notify defaults to true; what it does is up to the controller.
        setSpeakerOn(state, true);
    }

    private void setSpeakerOn(boolean state, boolean notify) {
        mController.setSpeakerOn(state, notify);
    }

    private void populateViews() {
        PreferenceManager.getDefaultSharedPreferences(this);
        populateContactData();
        // The date text is set only when the message has a date; otherwise the previous text
        // stays.
        final Date date = mMessage.getSendingDate();
        if (date != null) {
            final String dateTimeText = StringFormatter.formatDate(date);
            mDateTimeView.setText(dateTimeText);
        }
        if (WizardHelper.shouldShowTranscription(this)) {
            // With transcriptions shown, a transcription of "." stands for nothing recorded and is
            // replaced by a fixed text. On FROYO or later with telephony, and on earlier versions,
            // phone numbers in the text become links. Without telephony no links are added, and
            // the transcription is set again as plain text unless it is ".".
            if (!TextUtils.isEmpty(mMessage.getTranscription()))
            {
                if (mMessage.getTranscription().equals(".") || mMessage.getTranscription().equals("")){
                    mMessageView.setText(R.string.not_recorded_message);
                }else
                    mMessageView.setText(mMessage.getTranscription());
                if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO){
                    PlatformSdk8 psdk8 = new PlatformSdk8();
                    if (!psdk8.getTelephonyExists(this)) {
                        if (!mMessage.getTranscription().equals(".")) {
                            mMessageView.setText(mMessage.getTranscription());
                        }
                    }
                    else {
                        Linkify.addLinks(mMessageView, Linkify.PHONE_NUMBERS);
                    }
                }
                else{
                    Linkify.addLinks(mMessageView, Linkify.PHONE_NUMBERS);             
                }
            }
            else{
                // Without a transcription, the ad text is shown if the brand enables it; otherwise
                // the message view is hidden.
                boolean showAd = getResources().getBoolean(R.bool.enable_transcriptions_ad);
                if (showAd) {
                    mMessageView.setText(R.string.transcriptions_ad_text);
                } else {
                    mMessageView.setVisibility(View.GONE);
                }
            }
        } 
        else {
            boolean showAd = getResources().getBoolean(R.bool.enable_transcriptions_ad);
            if (showAd) {
                mMessageView.setText(R.string.transcriptions_ad_text);
            } else {
                mMessageView.setVisibility(View.GONE);
            }
        }
        // A number that is not digits only, such as one with a "+" or a name, greys out and
        // disables the call button. A digit-only or empty number enables it and restores any saved
        // colors.
        String number = mMessage.getSender().getPhoneNumber();
        if (Strings.hasValue(number) && !TextUtils.isDigitsOnly(number)) {
            if (mCallButtonTextColors == null) {
                mCallButtonTextColors = mCallButton.getTextColors();
            }
            mCallButton.setEnabled(false);
            mCallButton.setTextColor(Color.GRAY);
        } else {
            mCallButton.setEnabled(true);
            if (mCallButtonTextColors != null) {
                mCallButton.setTextColor(mCallButtonTextColors);
            }
        }
    }

    private void populateContactData() {
        PreferenceManager.getDefaultSharedPreferences(this);
        // Merges the sender with device contacts. Welcome and demo messages then overwrite the
        // identity fields with resource strings.
        mergedContact = mContactMerger.mergeWithLocalData(this, mMessage.getSender());
        if (mMessage.getId().equals(WizardHelper.WELCOME_MESSAGE_ID)) {
            mergedContact.getMergedIdentity().setOrganizationName(
                    getString(R.string.welcome_message_sender_OrgName));
            mergedContact.getMergedIdentity().setOrganizationTitle(
                    getString(R.string.welcome_message_sender_designation));
            mergedContact.getMergedIdentity().setPersonalName(mMessage.getSender().getPersonalName());
            mergedContact.getMergedIdentity().setEmailAddress(
                    getString(R.string.welcome_message_sender_EmailAddress));
        }

        // findDemoNumberIndex returns -1 for a non-demo message. Otherwise the index picks the
        // same position in the four demo arrays, so those arrays need equal length and matching
        // order.
        int arrayId = WizardHelper.findDemoNumberIndex(mMessage, this);
        if (arrayId != -1) {

            String[] demoValues = getResources()
                    .getStringArray(R.array.demo_orgnization);
            mergedContact.getMergedIdentity().setOrganizationName(demoValues[arrayId]);
            demoValues = getResources()
                    .getStringArray(R.array.demo_title);
            mergedContact.getMergedIdentity().setOrganizationTitle(demoValues[arrayId]);
            demoValues = getResources()
                    .getStringArray(R.array.demo_names);
            mergedContact.getMergedIdentity().setPersonalName(demoValues[arrayId]);
            demoValues = getResources()
                    .getStringArray(R.array.demo_email);
            mergedContact.getMergedIdentity().setEmailAddress(demoValues[arrayId]);
        }

        final String senderBestRepresentation = mergedContact.getMergedIdentity().getBestRepresentation();
        // Anonymous or unavailable senders get no image. INVISIBLE in the empty-transcription
        // layout keeps the image's space; GONE in the other layout collapses it.
        if (ANONYMOUS.equalsIgnoreCase(senderBestRepresentation)
                || UNAVAILABLE.equalsIgnoreCase(senderBestRepresentation)) {
            if (mIsTranscriptionEmpty) {
                mShadowImageView.setVisibility(View.INVISIBLE);
                mContactImageView.setVisibility(View.INVISIBLE);
            } else {
                mShadowImageView.setVisibility(View.GONE);
                mContactImageView.setVisibility(View.GONE);
            }
        } else {
            mContactImageView.setVisibility(View.VISIBLE);
            // Known contacts show their photo, or a default face if setting it fails. Unknown
            // senders show an add-contact icon.
            if (mergedContact.isLocallyKnown()) {
                boolean success = mergedContact.setPhotoToImageView(mContactImageView);
                if (!success) {
                    mContactImageView.setImageResource(R.drawable.face);
                }
                mShadowImageView.setVisibility(View.VISIBLE);
            } else {
                mShadowImageView.setVisibility(View.GONE);
                mContactImageView.setImageResource(R.drawable.add_contact);
            }
        }
        // Welcome and demo images are applied last, so they override the branches above.
        if (mMessage.getId().equals(WizardHelper.WELCOME_MESSAGE_ID)) {
            mShadowImageView.setVisibility(View.VISIBLE);
            mContactImageView.setImageResource(R.drawable.welcomemsgphoto);
        }
        if (arrayId != -1) {
            mShadowImageView.setVisibility(View.VISIBLE);
            final int avatarRes = WizardHelper.getDemoImageResource(arrayId);
            mContactImageView.setImageResource(avatarRes);
        }
        // An unavailable sender is shown as anonymous.
        if (senderBestRepresentation.equalsIgnoreCase(UNAVAILABLE)) {
            mContactNameView.setText(ANONYMOUS);
        } else {
            mContactNameView.setText(senderBestRepresentation);
        }

        String organizationTitle = mergedContact.getMergedIdentity().getOrganizationTitle();
        String organizationName = mergedContact.getMergedIdentity().getOrganizationName();

        // Details combine title and organization as "Title, Org", or whichever one is present;
        // e.g. an empty title and organization X give "X".
        String details = organizationTitle;
        if (!TextUtils.isEmpty(organizationName)) {
            if (!TextUtils.isEmpty(organizationTitle)) {
                details += ", " + organizationName;
            } else {
                details = organizationName;
            }
        }
        if ((!TextUtils.isEmpty(details)) && (!ANONYMOUS.equalsIgnoreCase(details))) {
            mContactDetailView.setText(details);
            mContactDetailView.setVisibility(View.VISIBLE);
        } else {
            mContactDetailView.setVisibility(View.GONE);
            // With no details in the empty-transcription layout, the contact block is centered
            // horizontally.
            if (mIsTranscriptionEmpty) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.contact_layout_2)
                        .getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        }
    }

    public void onClickDetailScreen(View view) {
        switch (view.getId()) {
        case R.id.call_button:
            // Call routing: with the integration on and always-use set, the call goes through the
            // external app. With the integration on but not always-use, devices without telephony
            // also use the external app, and others get the chooser dialog. With the integration
            // off, a native call is made, or the unavailable dialog shows if there is no
            // telephony.
            String numberToSend = mMessage.getSender().getPhoneNumber();
            if (getResources().getBoolean(R.bool.enable_bria_integration)
                    && BriaSettingsActivity.isBriaIntegrationEnabled(this)) {
                if (BriaSettingsActivity.isAlwaysUseBriaEnabled(this)) {
                    makeCallThroughBria(numberToSend);
                    break;
                } else {
                    if (!isTelephonyExist()) {
                        makeCallThroughBria(numberToSend);
                        break;
                    } else {
                        showDialog(CALL_DIALOG_LIST);
                        break;
                    }
                }
            } else {
                if (isTelephonyExist()) {
                    makeNativePhoneCall(numberToSend);
                    break;
                } else {
                    showDialog(BRIA_UNAVAILABLE_DIALOG);
                    break;
                }
            }
        case R.id.delete_button:
            // Deletes at once unless the controller says to confirm first.
            if (mController.askBeforeDelete()) {
                showDialog(DELETE_CONFIRMATION_DIALOG);
            } else {
                deleteMessage();
            }
            break;
        case R.id.speaker_button:
            // The new speaker state is applied, then after 200 ms updateSpeakerButtonRunnable
            // re-reads the controller's state. Pending posts are removed first, so rapid taps
            // leave a single check.
            mHandler.removeCallbacks(updateSpeakerButtonRunnable);
            setSpeakerOn(mSpeakerButton.isChecked());
            mHandler.postDelayed(updateSpeakerButtonRunnable, 200L);
            break;
        case R.id.play_button:
            // Applies the current speaker choice before playback, toggles play or pause as a
            // click, then starts the seek bar poll.
            setSpeakerOn(mSpeakerButton.isChecked());
            playMessage(true);
            initSeekBarUpdateTimer();
            break;
        case R.id.share_button:
            showDialog(SHARE_DIALOG_LIST);
            break;
        case R.id.contact_image:
        case R.id.contact_image_2:
            handleProfileIconClick();
            break;
        case R.id.fullscreen:
            // Toggles message_scroller's height between WRAP_CONTENT and FILL_PARENT; its width
            // stays FILL_PARENT in both cases.
            if (mIsFullScreenON) {
                mIsFullScreenON = false;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.message_scroller)
                        .getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.width = RelativeLayout.LayoutParams.FILL_PARENT;

                findViewById(R.id.message_scroller).setLayoutParams(lp);
                findViewById(R.id.message_scroller).invalidate();
            } else {
                mIsFullScreenON = true;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.message_scroller)
                        .getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.FILL_PARENT;
                lp.width = RelativeLayout.LayoutParams.FILL_PARENT;

                findViewById(R.id.message_scroller).setLayoutParams(lp);
                findViewById(R.id.message_scroller).invalidate();
            }
            break;
        }
    }

    private void makeCallThroughBria(String phoneNumberToCall) {
        // Only non-empty, digit-only numbers are dialled; anything else is ignored without
        // feedback.
        if ((Strings.hasValue(phoneNumberToCall)) && (TextUtils.isDigitsOnly(phoneNumberToCall))) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(BrowseActivity.this);
            String profileId = preferences.getString(PreferenceNames.BriaAccountNumber, "");
            String displayName = preferences.getString(PreferenceNames.BriaDisplayName, "");
            // The call is sent as a broadcast with a tel: URI and the account, display name and
            // dial extras, whose values come from preferences.
            final Intent intent = new Intent("com.bria.voip.action.CALL",
                    Uri.parse("tel:" + phoneNumberToCall));
            intent.putExtra("account", profileId);
            intent.putExtra("display", displayName);
            intent.putExtra("dial", true);
            Log.w(TAG, "Launching Bria Activity");
            try {
                sendBroadcast(intent);
            } catch (ActivityNotFoundException ex) {
                Log.w(TAG, "Bria Activity not found");
                showDialog(BRIA_UNAVAILABLE_DIALOG);
            }
        }
    }

    private void makeNativePhoneCall(String phoneNumberTocall) {
        // Same digit-only rule as makeCallThroughBria.
        if ((Strings.hasValue(phoneNumberTocall)) && (TextUtils.isDigitsOnly(phoneNumberTocall))) {
            com.fenleren.vvm.android.misc.Platform.callPhone(this, phoneNumberTocall);
        }
    }

    private boolean isTelephonyExist() {
        boolean telephonyExists = false;
        // Before FROYO, telephony is assumed to be present.
        if (Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO) {
            PlatformSdk8 psdk8 = new PlatformSdk8();
            telephonyExists = psdk8.getTelephonyExists(this);
        } else {
            telephonyExists = true;
        }
        return telephonyExists;
    }

    private void handleProfileIconClick() {

        // The welcome message has no contact to open. For other messages the contact screen opens,
        // and the finally block sets mIsContactModified even when no activity is found.
        if (!(mMessage.getId().equals(WizardHelper.WELCOME_MESSAGE_ID))) {
            final ContactIdentity senderIdentity = mMessage.getSender();
            try {
                ContactActivityHelper.startContactActivity(this, senderIdentity, mergedContact);
            } catch (ActivityNotFoundException e) {
                return;
            } finally {
                mIsContactModified = true;
            }
        }
    }

    private void playMessage() {
        playMessage(false);
    }

    private void playMessage( boolean clickEvent) {
        // If the shown message is already the details controller's activated one, playback
        // toggles: play when not playing, otherwise pause. A click pauses with userPauseSound and
        // other callers with pauseSound. A different message is activated instead. Either way, the
        // play icon then follows the new state.
        if ((mNewActivatedId.equals(mController.getActivatedMessageId()))) {
            if ( !mController.isSoundPlaying()) {
                mController.playSound();
            } else {
                if ( clickEvent ){
                    mController.userPauseSound();
                }
                else
                    mController.pauseSound();
            }
        } else {
            mController.activateMessage(mNewActivatedId);
        }
        checkAudioState();
        if (WizardHelper.getGoogleAnalyticsTracker(this) != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            WizardHelper.getGoogleAnalyticsTracker(this).trackEvent(EVENT_CATEGORY_MESSAGE_DETAILS,
                    getString(R.string.user_played_messges), prefs.getString(PreferenceNames.Pdn, ""), 0);

        }
    }

    private void checkAudioState() {
        // The pause icon shows only while PLAYING; any other state shows play.
        MessageState messageState = mController.getMessageState(mMessage.getId());
        if (messageState.equals(BrowseMessageState.PLAYING)) {
            mPlayButton.setImageResource(R.drawable.ic_media_pause);
        } else {
            mPlayButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    private void shareBySalesforce() {
        Intent salesForceAccount = new Intent(getApplicationContext(), SalesforceAccount.class);
        salesForceAccount.putExtra(NewActivatedId, mNewActivatedId);
        // Request code 1 matches case 1 in onActivityResult, which logs an analytics event on
        // RESULT_OK.
        startActivityForResult(salesForceAccount, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                if (WizardHelper.getGoogleAnalyticsTracker(BrowseActivity.this) != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    WizardHelper.getGoogleAnalyticsTracker(BrowseActivity.this).trackEvent(EVENT_CATEGORY_MESSAGE_DETAILS,
                            getString(R.string.upload_messages_to_salesforce),
                            prefs.getString(PreferenceNames.Pdn, ""), 0);
                }
            }
            break;
        case EXIT_DEMO:
            if (resultCode == RESULT_OK) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Missing keys default so that the recheck is blocked. It runs only when the demo
                // was not clicked, setup is not done and the demo was exited, so leaving demo mode
                // runs the startup check again.
                boolean isDemoClicked = preferences.getBoolean("Democlicked", true);
                boolean initialConfigurationDone = preferences.getBoolean("initialConfigurationDone", true);
                boolean demoExited = preferences.getBoolean("DemoExited", false);
                if (!isDemoClicked && !initialConfigurationDone && demoExited) {
                    getBrowseController().checkStartupConfiguration();
                }
            }
            break;
        }
    }
    
    private void shareByEmail() {
        // Unlike replyByEmail, the audio path is passed without asking the user, and the subject
        // prefix is always "RE: ".
        final String audioUri = mController.getMessageAudioPath(mMessage.getId());
        final ContactIdentity senderIdentityToEmail = mContactMerger.mergeWithLocalData(this, mMessage.getSender())
                .getMergedIdentity();
        String subject = "RE: " + getString(R.string.message_from_text) + " "
                + senderIdentityToEmail.getBestRepresentation() + " on "
                + DateFormat.getDateFormat(this).format(mMessage.getSendingDate());
        String text = "";
        if (mController.transcriptionsEnabled() && mMessage.hasTranscription()) {
            text = senderIdentityToEmail.getBestRepresentation() + " " + getString(R.string.quote_prefix) + ":\n"
                    + mMessage.getTranscription();
        }
        com.fenleren.vvm.android.misc.Platform.sendEmail(this, senderIdentityToEmail.getEmailAddress(), subject, text,
                audioUri);
        if (WizardHelper.getGoogleAnalyticsTracker(this) != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            WizardHelper.getGoogleAnalyticsTracker(this).trackEvent(BrowseActivity.EVENT_CATEGORY_MESSAGE_DETAILS,
                    getString(R.string.user_forwarded_messges_via_mail), prefs.getString(PreferenceNames.Pdn, ""), 0);
        }
    }

    private void shareBySMS() {
        // The sender number is passed on without the digit check used for calls.
        com.fenleren.vvm.android.misc.Platform.sendSms(this, mMessage.getSender().getPhoneNumber());
        if (WizardHelper.getGoogleAnalyticsTracker(this) != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            WizardHelper.getGoogleAnalyticsTracker(this).trackEvent(BrowseActivity.EVENT_CATEGORY_MESSAGE_DETAILS,
                    getString(R.string.user_forwarded_messges_via_sms), prefs.getString(PreferenceNames.Pdn, ""), 0);
        }
    }

    private void sendSMSThroughBria(String phoneNumberToCall) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float distance = event.values[0];
            // Some sensors just have a binary
            // Up near object (0) and Far from object
            // (max range)
            boolean distance_status = (Math.abs(event.sensor.getMaximumRange() - distance) > 0.01) ? true : false;
            float sensor_resolution = event.sensor.getResolution();
            // Resolution is 1 anyways for binary :)
            boolean isClose = (sensor_resolution == 1) ? distance_status : ((distance < 2.0) && distance_status) ? true
                    : false;
            onBlockStateChanged(isClose);
        }
    }

    public void onBlockStateChanged(boolean on) {
        // When an object is close, the overlay blocks the screen only if the speaker is off. When
        // it is far, the overlay is hidden in every case.
        if (on) {
            boolean speakerState = mController.getSpeakerButtonState();
            if (!(speakerState)) {
                mProximityLockView.setVisibility(View.VISIBLE);
            }
        } else {
            mProximityLockView.setVisibility(View.INVISIBLE);
        }
    }

    private void deleteMessage() {

        // Deletes through the details controller. In the single-pane layout the activity then
        // finishes; in the two-pane layout the proximity overlay is shown.
        mController.deleteActivatedMessage();
        if (WizardHelper.getGoogleAnalyticsTracker(BrowseActivity.this) != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            WizardHelper.getGoogleAnalyticsTracker(BrowseActivity.this).trackEvent(EVENT_CATEGORY_DELETE,
                    getString(R.string.user_delete_message), prefs.getString(PreferenceNames.Pdn, ""), 0);
        }
        if (detailsFragment == null) {
            finish();
        }
        else if (mProximityLockView != null) { 
            mProximityLockView.setVisibility(View.VISIBLE); 
        }
    }

    private void showMessageOnDetailsFragment(String newActivatedId) {
        // An empty id keeps the previously loaded message and id.
        if (!TextUtils.isEmpty(newActivatedId)) {
            mMessage = mController.loadMessage(newActivatedId);
            mNewActivatedId = newActivatedId;
            getBrowseController().setActivatedMessageId(mNewActivatedId);
        }
        // The sensor is looked up each time a message is shown. Without a proximity sensor, the
        // overlay is never driven by readings.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (mProximitySensor != null) {
            mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The overlay starts hidden. Its empty click listener and consuming long-click listener
        // make it swallow touches while visible.
        mProximityLockView = detailsFragment.findViewById(R.id.proximity_locker);
        mProximityLockView.setVisibility(View.INVISIBLE);
        mProximityLockView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                // consume the long click
                return true;
            }
        });
        mProximityLockView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        String transcription = mMessage.getTranscription();
        // Must be set before initViews, which picks the view set from it.
        mIsTranscriptionEmpty = TextUtils.isEmpty(transcription);
        initViews();
        // While the details are shown, the volume keys adjust the voice call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        populateViews();
        // The speaker is set from the saved preference, the toggle is synced to it, and the
        // toggle's state is then applied again.
        setSpeakerOn(mController.getSpeakerButtonPrefState());
        mSpeakerButton.setChecked(mController.getSpeakerButtonPrefState());
        setSpeakerOn(mSpeakerButton.isChecked());

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneState = telephonyManager.getCallState();
        // Plays automatically only when no call is ringing or active.
        if (phoneState == TelephonyManager.CALL_STATE_IDLE) {
            playMessage();
            initSeekBarUpdateTimer();
        }

    }

    private class MessageContentObserver extends ContentObserver {
        public MessageContentObserver() {
            // The observer's callbacks are delivered on the looper of the thread that creates it.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

        }

    }

    private class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Any non-idle state, ringing or off-hook, pauses sound that is playing. A null
                // state is ignored.
                if (state != null && !state.equals(TelephonyManager.EXTRA_STATE_IDLE) && mController.isSoundActive()
                        && mController.isSoundPlaying()) {
                    mController.pauseSound();
                }
            }
        }
    }

    /**
     * Null in the single-pane layout; branches throughout the class test it.
     */
    BrowseDetailsFragment detailsFragment = null;

    View detailLayout = null;
    /**
     * Registered in onResume and unregistered in onPause, in both cases only when mController
     * exists.
     */
    PhoneStateReceiver mPhoneStateReceiver = new PhoneStateReceiver();

    @Override
    public void handleMessageSyncFinished() {
        // View updates are posted to the base class handler rather than done inside the callback.
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateStatusBar();
            }
        });
    }

    @Override
    public void handleMessageSyncProgress(final int loadingIndex, final int total) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // status_downloading is formatted with the index and the total, e.g. 3 and 10.
                statusBar.setText(getResources().getString(R.string.status_downloading, loadingIndex, total));

            }
        });
    }
    
    @Override
    public void handleMessageSyncStarted() {
      handler.post(new Runnable() {
            
            @Override
            public void run() {
                statusBar.setText(R.string.status_request_in_progress);
            }
        });
    }
    
    Runnable updateSpeakerButtonRunnable = new Runnable() {

        // Delayed check after a speaker toggle: the toggle follows the controller, then the
        // controller's state is applied again.
        public void run() {
            Log.w(TAG, "updateSpeakerButtonRunnable fired");
            updateSpeakerButtonState();
            // re-apply the audio prefs when the delay expires as well
            boolean onOffState = mController.getSpeakerButtonState();
            setSpeakerOn(onOffState);
        }
    };
}
