package com.fenleren.vvm.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.dialogs.ErrorDialog;
import com.fenleren.vvm.android.controller.BaseMessageListController;
import com.fenleren.vvm.android.controller.BaseMessageListControllerListener;
import com.fenleren.vvm.android.misc.LastErrorManager;
import com.fenleren.vvm.android.misc.StringFormatter;
import com.fenleren.vvm.android.services.MessageContentManagerListener;
import com.fenleren.vvm.android.services.connectivity.ConnectivityTracker;
import com.fenleren.vvm.android.services.exceptions.MessageContentOperationException;
import com.fenleren.vvm.android.views.MessageState;
import com.fenleren.vvm.android.views.MessageView;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class represents an Activity that show a list of messages and is able to perform
 * some operations with them.
 */
public abstract class BaseMessageListActivity extends FragmentActivity implements BaseMessageListControllerListener, MessageContentManagerListener {
	private static final String TAG = Tags.getTag(BaseMessageListActivity.class);

	/** Constant for the action panel view */
	protected static final int ACTION_PANEL_ID = 0xACAC0;

	/**
	 * Application main layout
	 */
	protected RelativeLayout layout;

	/**
	 * Current status bar instance
	 */
	protected TextView statusBar;

	/**
	 * ListView component to display
	 */
	protected ListView messageListView;

	/**
	 * Reference count for server running state
	 */
	protected volatile int serverProgressBarRefCount = 0;

	/**
	 * Progress bar to display when running server operations
	 */
	protected ProgressBar serverProgressBar;

	/** Application logo icon */
	protected ImageView logoIcon;

	/**
	 * Determines if the action panel is shown
	 */
	protected AtomicBoolean actionPanelShown = new AtomicBoolean(false);

	/** Action panel show animation */
	protected Animation actionPanelShowAnimation;

	/** Action panel hide animation */
	protected Animation actionPanelHideAnimation;

	/** View for the action panel */
	protected View actionPanel;

	/** Local handler for some operations */
	protected Handler handler;

	/**
	 * Determines if action panel is animating
	 */
	protected AtomicBoolean isActionPanelAnimating = new AtomicBoolean(false);

	/** Current caption for the error dialog */
	private String lastErrorCaption = null;

	/** Current text for the error dialog */
	private String lastErrorText = null;

	/** Id for error dialog */
	private static final int ERROR_DIALOG_ID = 0x1001;

	/** Controller for this activity */
	private BaseMessageListController<?> controller;

	/** Determines if the activity has been destroyed */
	private boolean destroyed = false;

	/** Runnable to be posted when animation completes */
	private Runnable animationEndNotifier = new Runnable() {
		// Runs on the handler after either action panel animation ends, so the subclass hook sees
		// isActionPanelAnimating already cleared.
		public void run() {
			handleActionPanelAnimationEnd();
		}
	};

	/**
	 * Listener for shared preferences
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Only the sync time and the stored short error feed the status bar; changes to other
			// preference keys are ignored.
			if (key.equals("lastSyncTime") || key.equals("lastErrorShortMessage")) {
				updateStatusBar();
			}
		}
	};

	/**
	 * Receiver for the mount/unmount events
	 */
	private BroadcastReceiver mountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onResume and unregistered in onPause, so these events are handled only
			// while the activity is in the foreground.
			Log.i(TAG, "Received a mount/unmount event");

			// Invalidate all the visible views regardless of the action
			messageListView.invalidateViews();
			updateStatusBar();

			// Sync messages after mounting the external storage
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				// Only a mount starts a sync; unmount and eject just refresh the visible rows and
				// the status bar.
				controller.syncMessages();
			}
		}
	};

	/**
	 * Initializing the activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the handler must exist before updateStatusBar posts to it, and the
		// controller must exist before its content manager gets this activity as a listener.
		super.onCreate(savedInstanceState);

		// Create a local handler
		handler = new Handler();

		// Create controllers and message manager
		controller = createController();

		// Use 'OnCreate' event to create our components
		createComponents();

		// Listen to the preference manager
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferencesListener);

		// Initialize the status bar with correct text
		updateStatusBar();

		// Listen to the message content manager instance
		controller.getMessageContentManager().addListener(this);
	}

	/**
	 * Tries to read the short error message from the local cache
	 * @return The latest short error message fetched
	 */
	private String fetchLastErrorShortMessage() {
		LastErrorManager manager = new LastErrorManager(this);
		return manager.getLastErrorShortMessage();
	}

	/**
	 * The work is posted to the handler created in onCreate, so it runs on that thread whatever
	 * thread calls this. Unmounted external storage takes precedence over everything else. While
	 * any server request is counted as running, the text is left unchanged.
	 */
	public void updateStatusBar() {
		handler.post(new Runnable() {
			public void run() {
				// If the application storage is not mounted, display the storage misconfiguration error
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					if (statusBar != null) {
						statusBar.setText(Html.fromHtml(getString(R.string.status_storage_unmounted)));
					}

				} else {
					// Determine if a server request is running
					if (!isServerRequestInProgress()) {
						// Check the last error
						String error = "";

						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseMessageListActivity.this);

						String lastErrorShortMessage = fetchLastErrorShortMessage();
						// When no short error is stored, the error part stays an empty string and
						// the status text shows only the sync time.
						if (lastErrorShortMessage != null) {
							error = getString(R.string.status_last_update_error, lastErrorShortMessage);
						}

						// Check the last update time
						String lastSyncTimeFormatted;
						long lastSyncTime = preferences.getLong("lastSyncTime", -1);
						// -1 marks that no sync time has been stored yet.
						if (lastSyncTime != -1) {
							lastSyncTimeFormatted = StringFormatter.smartFormatDate(new Date(lastSyncTime), BaseMessageListActivity.this);

						} else {
							lastSyncTimeFormatted = "never";
						}

						// Create an HTML string out of the formatted last error text and date
						if (statusBar != null) {
							statusBar.setText(Html.fromHtml(getString(R.string.status_last_update, lastSyncTimeFormatted, error)));
						}
					}
				}
			}
		});
	}

	/**
	 * Determines if a server request is in progress
	 * @return TRUE if a server request is in progress, FALSE otherwise
	 */
	private boolean isServerRequestInProgress() {
		// Above zero means at least one handleServerRequestStarted has not yet been matched by
		// hideServerProgress.
		return serverProgressBarRefCount > 0;
	}

	/**
	 * Use this event to create certain components if necessary
	 */
	public void createComponents() {
		// Set the activity title
		setTitle(R.string.app_name_short);

		// The theme and the window feature are applied before setContentView below, because
		// Android rejects requestWindowFeature once content has been added.
		int theme = R.style.large_title;
		setTheme(theme);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Create layout views
		layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.message_list, null);

		statusBar = (TextView) layout.findViewById(R.id.status_bar);
		messageListView = (ListView) layout.findViewById(R.id.message_list_view);
		// The adapter comes from the subclass. The click listener casts every row view to
		// MessageView without a check.
		messageListView.setAdapter(createMessageListAdapter());
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long localId) {
				// Call a callback that lets subclasses to react to the click event
				handleMessageViewClick((MessageView) view);
			}
		});

		// The panel is created here but is only added to the layout by showActionPanel.
		actionPanel = createActionPanel();
		// The list is laid out ABOVE this id once the show animation ends.
		actionPanel.setId(ACTION_PANEL_ID);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pinned to the bottom of the parent so the translate animations slide it in and out at
		// the bottom edge.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		actionPanel.setLayoutParams(layoutParams);

		createActionPanelAnimations();

		setContentView(layout);

		// Create additional components
		serverProgressBar = (ProgressBar) findViewById(R.id.server_progress_bar);

		// These are looked up after setContentView and may be null if the layout lacks them; the
		// progress code checks for null before using them.
		logoIcon = (ImageView) findViewById(R.id.logo_icon);
	}

	/**
	 * Empty callback that is made when clicking one of the message views
	 * @param view The clicked message view
	 */
	protected void handleMessageViewClick(MessageView view) {
		// Default implementation does nothing
	}

	/**
	 * Finally create a message list adapter for the message list view
	 * @return ListAdapter instance
	 */
	protected abstract ListAdapter createMessageListAdapter();

	/**
	 * Creates an Action panel view instance that will be used as the
	 * context action button panel.
	 * @return The action panel view
	 */
	protected abstract View createActionPanel();

	/**
	 * Subclasses must implement this to return a controller instance
	 * appropriate for the concrete activity
	 * @return A controller instance
	 */
	protected abstract BaseMessageListController<?> createController();

	/**
	 * Fetches the correct controller instance
	 * @return BaseMessageListController instance
	 */
	protected final BaseMessageListController<?> getController() {
		return controller;
	}

	@Override
	public void handleMessageStateUpdate(String messageId, MessageState newState) {
		// Only views currently on screen are searched, so an update for a row that is not visible
		// is dropped here.
		MessageView messageView = findMessageViewForId(messageId);
		if (messageView != null) {
			messageView.updateState(newState);
		}
	}

	/**
	 * Finds an adapter position for the given message id
	 * @param messageId Message id to look for
	 * @return Adapter position or NULL if the message id was not found
	 */
	protected final Integer findPositionForId(String messageId) {
		// Returns null when the controller finds no position for the id.
		return getController().findAdapterPositionForId(messageId, messageListView.getAdapter());
	}

	/**
	 * Finds a message view for the given message ID
	 * @param messageId Message id representing the message that is being displayed
	 * @return MessageView instance representing the needed message
	 */
	protected final MessageView findMessageViewForId(String messageId) {
		// Children that are not MessageView instances are skipped. Returns null when the message
		// is not among the visible rows.
		for (int i = 0; i < messageListView.getChildCount(); i++) {
			if (messageListView.getChildAt(i) instanceof MessageView) {
				MessageView messageView = (MessageView) messageListView.getChildAt(i);
				if (messageView.getMessage().getId().equals(messageId)) {
					return messageView;
				}
			}
		}

		return null;
	}

	/**
	 * Pairs with registerReceiver in onResume; unregistering a receiver that was never registered
	 * throws.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Reset all transient states
		getController().resetAllStates();

		// Stop listening to the mount/unmount events
		unregisterReceiver(mountReceiver);
	}

	@Override
	public void handleServerRequestFinished() {
		// Progress is released and the stored error cleared before the status refresh. Otherwise
		// the refresh would be skipped while the count is still positive, or would still show the
		// old error.
		hideServerProgress();
		resetErrors();
		updateStatusBar();
	}

	/**
	 * Resets all the last error parameters
	 */
	private void resetErrors() {
		lastErrorCaption = null;
		lastErrorText = null;

		// Clear the stored last error message
		LastErrorManager manager = new LastErrorManager(this);
		manager.setLastErrorShortMessage(null);
	}

	/**
	 * Hides the server progress bar
	 */
	public void hideServerProgress() {
		// The bar is hidden whenever the count reaches zero or below. For example, two starts and
		// two finishes bring it from 2 back to 0.
		serverProgressBarRefCount--;
		if (serverProgressBarRefCount <= 0) {
			if (serverProgressBar != null) {
				serverProgressBar.setVisibility(View.GONE);
			}

			if (logoIcon != null) {
				logoIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Counting lets overlapping requests keep the bar visible: with two running, the first finish
	 * leaves the count at 1 and the bar shown.
	 */
	@Override
	public void handleServerRequestStarted() {
		// Count the running request
		serverProgressBarRefCount++;

		// Show the progress bar instead of the logo
		if (serverProgressBarRefCount > 0) {
			if (logoIcon != null) {
				logoIcon.setVisibility(View.GONE);
			}

			if (serverProgressBar != null) {
				serverProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Creates all the animations for the action panel
	 */
	public void createActionPanelAnimations() {
		// Slides from one full panel height below its final spot (1.0 of its own height) up to 0
		// over 250 ms.
		actionPanelShowAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		actionPanelShowAnimation.setInterpolator(new AccelerateInterpolator());
		actionPanelShowAnimation.setDuration(250);
		actionPanelShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Commit the layout - bind the list view to the action panel
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The list is shrunk to end above the panel only after the panel has arrived.
				params.addRule(RelativeLayout.BELOW, R.id.header_fragment);
				params.addRule(RelativeLayout.ABOVE, ACTION_PANEL_ID);
				messageListView.setLayoutParams(params);
				layout.requestLayout();

				// Cleared before the notifier is posted, so the hook and any new show or hide
				// request see a settled state.
				isActionPanelAnimating.set(false);

				// Post to the handler that the action panel animation has ended
				handler.post(animationEndNotifier);
			}
		});

		// The reverse slide: from its resting position down by its full height over 250 ms.
		actionPanelHideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f
		);
		actionPanelHideAnimation.setInterpolator(new AccelerateInterpolator());
		actionPanelHideAnimation.setDuration(250);
		actionPanelHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// At the start of hiding, the list is given back the whole space between the
				// header and the status bar.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.header_fragment);
				params.addRule(RelativeLayout.ABOVE, statusBar.getId());
				messageListView.setLayoutParams(params);
				layout.requestLayout();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The panel leaves the layout only once it has slid off; showActionPanel adds it
				// back on the next show.
				layout.removeView(actionPanel);
				layout.requestLayout();

				isActionPanelAnimating.set(false);

				// Post to the handler that the action panel animation has ended
				handler.post(animationEndNotifier);
			}
		});
	}

	/**
	 * Displays the action panel containing the context action buttons
	 */
	protected final void showActionPanel() {
		// Don't allow showing the same panel more than once
		if (!actionPanelShown.get() && !isActionPanelAnimating.get()) {
			// Set the actionPanelShown flag to TRUE
			actionPanelShown.set(true);

			// Calls made while an animation runs are ignored, not queued; the end listener clears
			// this flag.
			isActionPanelAnimating.set(true);

			// Display the action panel
			layout.addView(actionPanel);

			// Start animating the action panel appearance
			actionPanel.startAnimation(actionPanelShowAnimation);
		}
	}

	/**
	 * Hides the action panel
	 */
	protected final void hideActionPanel() {
		// Ignored while animating or when not shown; the shown flag flips now, before the slide
		// has finished.
		if (actionPanelShown.get() && !isActionPanelAnimating.get()) {
			// Set the actionPanelShown flag to false
			actionPanelShown.set(false);

			isActionPanelAnimating.set(true);

			// Start animating the action panel disappearance
			actionPanel.startAnimation(actionPanelHideAnimation);
		}
	}

	/**
	 * Hides the action panel if it is shown
	 */
	protected final void hideActionPanelIfShown() {
		// Only hides; a hidden panel is left hidden.
		if (actionPanelShown.get()) {
			hideActionPanel();
		}
	}

	/**
	 * The destroyed flag is set before super.onDestroy, so later showErrorDialog calls skip
	 * showDialog.
	 */
	@Override
	protected void onDestroy() {
		// Run the cleanup routines in the controller
		controller.destroy();

		// Remove the preferences change listener
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferencesListener);

		// Make sure the activity knows that it's been destroyed
		this.destroyed = true;

		super.onDestroy();
	}

	/**
	 * Determines if the action panel is visible
	 * @return TRUE if the action panel is visible, FALSE otherwise
	 */
	protected final boolean isActionPanelVisible() {
		return actionPanelShown.get();
	}

	/**
	 * Hook method that is called whenever animation of the action panel
	 * ends. Subclasses will use this method to do routine checks and updates
	 * of the list that follow any changes in the action panel state
	 */
	protected void handleActionPanelAnimationEnd() {
	}

	/**
	 * Returns a reference to the message list view
	 * @return A ListView instance
	 */
	protected final ListView getMessageListView() {
		return messageListView;
	}

	/**
	 * Returns a reference to a Handler instance that can be used for
	 * any UI operations
	 * @return Handler instance
	 */
	protected final Handler getHandler() {
		return handler;
	}

	@Override
	public void handleContactUpdate() {
		Log.d(TAG, "Contacts updated, updating the list");
		rebindMessageViews();
	}

	/**
	 * Binds all visible message views again, updating the contact names
	 */
	private void rebindMessageViews() {
		// Rebinds each visible MessageView with its own message and state, so its contact data is
		// read again.
		for (int i = 0; i < messageListView.getChildCount(); i++) {
			if (messageListView.getChildAt(i) instanceof MessageView) {
				MessageView messageView = (MessageView) messageListView.getChildAt(i);
				messageView.bindMessage(messageView.getMessage(), messageView.getState());
			}
		}
	}

	@Override
	public void handleServerRequestFinishedWithError(Throwable error) {
		// Released first so the final updateStatusBar is not skipped while the count is still
		// positive.
		hideServerProgress();

		Log.e(TAG, "Server request finished with error", error);

		// Store the last error message
		LastErrorManager manager = new LastErrorManager(this);

		// Display an error dialog making up the short and full texts of the error
		if (error instanceof MessageContentOperationException) {
			String shortMessage = ((MessageContentOperationException) error).getShortMessage();

			// Special case - airplane mode enabled and no connectivity at all
			if (ConnectivityTracker.isAirplaneModeOn(this) && !ConnectivityTracker.hasConnectivity(this)) {

				// With airplane mode on and no connectivity, this fixed text replaces the
				// exception's own message in both the dialog and the stored short error.
				String shortMsg = getString(R.string.error_service_unavailable_airplane_mode);
				String detailMsg = getString(R.string.error_service_unavailable_airplane_mode_detail);

				showErrorDialog(shortMsg, detailMsg);
				manager.setLastErrorShortMessage(shortMsg);
			} else {

				showErrorDialog(shortMessage, error.getMessage());
				manager.setLastErrorShortMessage(shortMessage);
			}
		} else {
			// A null caption makes onPrepareDialog fall back to the generic short error string.
			showErrorDialog(null, error.toString());
			manager.setLastErrorShortMessage(getString(R.string.error_service_unknown_short));
		}

		updateStatusBar();
	}

	@Override
	public void handleMessagesSynced() {
		// Do nothing by default
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case ERROR_DIALOG_ID:
				// Created once; its text is set in onPrepareDialog every time it is shown.
				dialog = new ErrorDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case ERROR_DIALOG_ID: {
				ErrorDialog errorDialog = (ErrorDialog) dialog;
				// Fallback when no caption was given.
				if (lastErrorCaption == null) {
					errorDialog.setErrorText(getString(R.string.error_service_unknown_short), lastErrorText);
				} else {
					errorDialog.setErrorText(lastErrorCaption, lastErrorText);
				}

				break;
			}

			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
	}

	/**
	 * Attempts to display an error dialog with the given text.
	 *
	 * @param caption Caption of the dialog
	 * @param errorText Error text to display in the dialog
	 */
	public final void showErrorDialog(String caption, String errorText) {
		// The texts are stored even after destroy, but the dialog is shown only while the activity
		// is not destroyed.
		this.lastErrorCaption = caption;
		this.lastErrorText = errorText;

		if (!destroyed) {
			showDialog(ERROR_DIALOG_ID);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listen to the external storage mount/unmount events
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);

		// Set the data scheme - otherwise it won't work!
		intentFilter.addDataScheme("file");
		// Media broadcasts carry a file URI, so without the data scheme this filter would not
		// match them.
		registerReceiver(mountReceiver, intentFilter);
	}

	/**
	 * Left empty; nothing in this class registers for sensor events.
	 */
	public void onSensorChanged(SensorEvent event) {
		// The method has not been implemented
	}
}
