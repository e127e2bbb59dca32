package com.fenleren.vvm.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.Brand;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.misc.BackgroundSyncBlocker;
import com.fenleren.vvm.android.misc.LastErrorManager;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;
import com.fenleren.vvm.android.notifications.MessagingNotificationManager;
import com.fenleren.vvm.android.providers.MessageProvider;
import com.fenleren.vvm.android.services.connectivity.ConnectivityHistory;
import com.fenleren.vvm.android.services.connectivity.ConnectivityTracker;
import com.fenleren.vvm.android.services.exceptions.MessageContentOperationException;
import com.fenleren.vvm.android.services.push.AbstractPushNotificationListener;
import com.fenleren.vvm.android.services.push.PushNotificationThread;
import com.fenleren.vvm.android.services.push.PushNotificationThread.PushNotificationState;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The background service checks for the changes in message repository and updates
 * the corresponding notifications.
 * <p>
 * Syncing is the process of keeping local and remote dataset identical.
 */
public class BackgroundService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = Tags.getTag(BackgroundService.class);

	public static final long CONNECTIVITY_RESTORATION_SYNC_DELAY = 15 * 1000; // 15 sec
	
	public static final long PUSH_NOTIFICATION_RESTART_TIMEOUT = 5 * 60 * 1000; // 5 min
	
	public static final String SYNC_ACTION = Brand.getCurrentBrandPackage() + ".SyncAction";
	
	private MessageContentManager m_messageContentManager = null;
	
	private ScheduledExecutorService m_executor = null;

	private MessagingNotificationManager m_notificationManager;

	private ContentObserver m_contentObserver;

	/**
	 * True during period between {@link #onStart(Intent, int)} and {@link #onStop()} calls.
	 */
	private volatile boolean m_started = false;
	
	private volatile boolean m_syncOnConnectivityRestored = false;
	
	private SyncReceiver m_syncReceiver;
	
	private SyncBackLightReceiver m_syncBackLightReceiver;
	
	private ConnectivityReceiver m_connectivityReceiver;
	
	private PushNotificationThread m_pushNotificationThread;
	
	private PushNotificationStateBroadcaster m_pushNotificationBroadcaster;

	Handler pushWatchdogHandler = new Handler();

	@Override
	public void onCreate() {
        Log.i(TAG, "Creating the background service");
		super.onCreate();
		m_messageContentManager = VvmApplication.getMessageContentManager();
		m_notificationManager = new MessagingNotificationManager();
		m_executor = Executors.newScheduledThreadPool(1);
		m_syncReceiver = new SyncReceiver();
		m_syncBackLightReceiver = new SyncBackLightReceiver();
		m_connectivityReceiver = new ConnectivityReceiver();
		m_pushNotificationBroadcaster = new PushNotificationStateBroadcaster(this);
		m_contentObserver = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				updateUnreadNotificationState();
			}
		};
	}

	@Override
	public void onDestroy() {
        Log.i(TAG, "Destroying the background service");
		onStop();
		m_executor.shutdownNow();
		m_executor = null;
		m_notificationManager = null;
		m_messageContentManager = null;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		synchronized (this) {
			if(m_started) {
				Log.i(TAG, "Background service already started.");
					return;
			}
	        Log.i(TAG, "Starting the background service");
			m_started = true;
		}
		
		this.registerReceiver(m_syncReceiver, new IntentFilter(SYNC_ACTION));
		this.registerReceiver(m_syncBackLightReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		this.registerReceiver(m_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		registerContentObserver();
		
        scheduleSync(true);
        
        if(!WizardHelper.isUsingC2DMServer(this)) {
	        startPushNotification();
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return START_STICKY;
	}
	
	public void onStop() {
		cancelScheduledSync();
		stopPushNotification();
		unregisterContentObserver();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		this.unregisterReceiver(m_syncReceiver);
		this.unregisterReceiver(m_syncBackLightReceiver);
		this.unregisterReceiver(m_connectivityReceiver);
		synchronized (this) {
			m_started = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException();
	}
	
	private boolean isInitialConfigurationDone() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.getBoolean("initialConfigurationDone", false);
	}
	
	/**
	 * @return the interval between syncs, in milliseconds. or -1, if syncing is disabled.
	 */
	private long getSyncInterval() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		//setting the sync interval. if push notification is enabled it overrides manual settings
		boolean pushNotificationActive = preferences.getBoolean("serverPushNotificationSupported", false); 
		if(pushNotificationActive) {
			return getResources().getInteger(R.integer.sync_frequency_for_push_notification_server) * 60L * 1000;
		}
		
		final String intervalString = preferences.getString(PreferenceNames.SyncFrequency, "-1");
		try {
			return Integer.parseInt(intervalString) * 60L * 1000; // interval is stored in minutes
		} catch (NumberFormatException ex) {
			final String msg = String.format("Failed to parse %s preference value \"%s\" as integer. Disabling synchronization.", PreferenceNames.SyncFrequency, intervalString); 
			Log.e(TAG, msg, ex);
		}
		return -1;
	}
	
	/**
	 * Schedule the synchronization and optionally starts the sync thread immediately.
	 * @param startImmediately is sync should be started right now.
	 */
	private void scheduleSync(boolean startImmediately) {
		scheduleSync();
		if(startImmediately) {
			startSync();
		}
	}
	
	/**
	 * Schedule the synchronization, based on values of user-defined parameters.
	 * This will overwrite any previously scheduled syncs.
	 */
	private void scheduleSync() {
		cancelScheduledSync();
	    final long syncInterval = getSyncInterval();
	    if(syncInterval <= 0) {
	    	Log.w(TAG, "Sync is disabled, alarm is not set.");
	    	return;
	    }
	    final PendingIntent pendingIntent;
	    synchronized (this) {
	    	if(m_syncPendingIntent == null) {
	    		final Intent intent = new Intent(SYNC_ACTION);
	    		m_syncPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	}
	    	pendingIntent = m_syncPendingIntent;
		}
	    final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);	    	  
	    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + syncInterval, syncInterval, pendingIntent);
	    Log.i(TAG, "Sync alarm is set with interval of " + (syncInterval / (60 * 1000)) + " min");
	}

	private PendingIntent m_syncPendingIntent;
	
	/**
	 * Cancel the scheduled sync, if any. 
	 */
	private void cancelScheduledSync() {
	    final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);	    	  
	    synchronized (this) {
	    	if(m_syncPendingIntent != null) {
			    // Be sure to cancel the alarm.
			    alarmManager.cancel(m_syncPendingIntent);
	    	}
		}
	}
	
	/**
	 * Synchronize the local content with the server.
	 */
	private void sync() {
		LastErrorManager lastErrorManager = new LastErrorManager(this);
		Log.i(TAG, "Time to sync the messages");
		synchronized (this) {
			if(!m_started) {
				Log.w(TAG, "Service wasn't started, cannot synchronize messages.");
				return;
			}
		}
		
		if(BackgroundSyncBlocker.isSyncBlocked(this)) {
			Log.i(TAG, "Not syncing messages - sync blocked");
			return;
		}
		
		if(!isInitialConfigurationDone()) {
			Log.i(TAG, "Not syncing messages - initial configuration is not done");
			return;
		}
		
		// sync is expected to fail while no connectivity is available, must not attempt syncing
		if(!ConnectivityTracker.hasConnectivity(this)) {
			Log.d(TAG, "Skipping sync due to no connectivity.");
			synchronized (this) {
				m_syncOnConnectivityRestored = true;
			}
			int errorMessageResId = R.string.error_service_unavailable_short;
			if(ConnectivityTracker.isAirplaneModeOn(this)) {
				errorMessageResId = R.string.error_service_unavailable_airplane_mode;
			}
			lastErrorManager.setLastErrorShortMessage(this.getString(errorMessageResId));
			lastErrorManager.setLastErrorException(null);
			return;
		}
		
		final ConnectivityHistory connectivityHistory = new ConnectivityHistory(this);
		connectivityHistory.register();
		connectivityHistory.reset();
		try {
			m_messageContentManager.syncMessages();
			lastErrorManager.setLastErrorShortMessage(null);
			Log.i(TAG, "Message sync successful");
			synchronized (this) {
				m_syncOnConnectivityRestored = true;
			}
		} catch (MessageContentOperationException ex) {
			if(connectivityHistory.getEventCount() > 0) {
				if(ConnectivityTracker.hasConnectivity(this)) {
					startSync();
				} else {
					synchronized (this) {
						m_syncOnConnectivityRestored = true;
					}
				}
			}
			lastErrorManager.setLastErrorShortMessage(ex.getShortMessage());
			lastErrorManager.setLastErrorException(ex);
			Log.e(TAG, "Failed to sync the messages", ex);
		} finally {
			connectivityHistory.unregister();
		}
	}
	
	private class SyncRunnable implements Runnable {

		final WakeLock m_wakeLock; 
		
		public SyncRunnable(WakeLock wakeLock) {
			m_wakeLock = wakeLock;
		}
		
		@Override
		public void run() {
			try {
				Thread.currentThread().setName("MessageSync");
				syncLoop();
			} finally {
				if(m_wakeLock != null && m_wakeLock.isHeld()) {
					m_wakeLock.release();
				}
			}
		}
		
		private void syncLoop() {
			while(true) {
				synchronized (m_syncLock) {
					if(!m_syncPending) {
						m_syncThread = null;
						return;
					}
					m_syncPending = false;
				}
				try {
					sync();
				} catch (Exception ex) {
					Log.e(TAG, "Uncaught exception occured during message sync. Ignoring.", ex);
				}
			}
		}	
	}
	
	private Object m_syncLock = new Object();
	
	private boolean m_syncPending = false;
	
	private Thread m_syncThread = null;
	
	/**
	 * Starts the synchronization process in a separate thread.
	 */
	private void startSync() {
		final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		final WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		
		synchronized (m_syncLock) {
			m_syncPending = true;
			if(m_syncThread == null) {
				wakeLock.acquire();
				m_syncThread = new Thread(new SyncRunnable(wakeLock));
				m_syncThread.start();
			}
		}
	}
	
	/**
	 * Cancels the synchronization process, if it's running.
	 */
	private void cancelSync() {
		synchronized (m_syncLock) {
			m_syncPending = false;
			if(m_syncThread != null) {
				m_syncThread.interrupt();
				m_syncThread = null;
			}
		}
	}
	
	private void onConnectivityRestored() {
		boolean sync = false;
		synchronized (this) {
			sync = m_syncOnConnectivityRestored;
		}
		if(sync) {
			Log.d(TAG, "Connectivity restored, scheduling postponed sync.");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startSync();
				}
			}, CONNECTIVITY_RESTORATION_SYNC_DELAY);
		}
	}
	
	private SocketAddress parsePushNotificationAddress(String pushNotificationAddress) {
		final Uri serverUri = Uri.parse(pushNotificationAddress);
		final String host = serverUri.getHost();
		final int port = serverUri.getPort();
		return new InetSocketAddress(host, port);
	}
	
	private void startPushNotification() {
		synchronized (this) {
			stopPushNotification();
			final Context context = getApplicationContext();
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String pushNotificationAddress = preferences.getString("serverPushNotificationAddress", null);
			long pushNotificationToken = preferences.getLong("serverPushNotificationToken", 0);
			if(pushNotificationAddress != null && pushNotificationToken != 0) {
		        SocketAddress socketAddress = parsePushNotificationAddress(pushNotificationAddress);
		        m_pushNotificationThread = new PushNotificationThread(context, socketAddress, pushNotificationToken);
		        m_pushNotificationThread.addListener(new PushNotificationListener());
		        m_pushNotificationThread.addListener(m_pushNotificationBroadcaster);
		        m_pushNotificationThread.start();		
			}
		}
	}

	private void stopPushNotification() {
		synchronized (this) {
			if(m_pushNotificationThread != null) {
				m_pushNotificationThread.interrupt();
				m_pushNotificationThread.removeListener(m_pushNotificationBroadcaster);
				m_pushNotificationThread = null;
				m_pushNotificationBroadcaster.onPushNotificationDisabled();
			}
		}
	}
	
	private void reconfigurePushNotification(String address, long token) {
		if(m_pushNotificationThread != null) {
			final SocketAddress socketAddress = parsePushNotificationAddress(address);
			m_pushNotificationThread.reconfigure(socketAddress, token);
		}
	}
	
	private boolean isPushNotificationAlive() {
		synchronized (this) {
			return m_pushNotificationThread != null;
		}
	}
	
	class PushNotificationListener extends AbstractPushNotificationListener {

		@Override
		public void onThreadFinished(final PushNotificationThread source) {
			Log.w(TAG, "Push notification thread finished.");
		}

		@Override
		public void onError(final PushNotificationThread source, final PushNotificationState oldState, final Throwable ex) {
			m_executor.schedule(new Runnable() {
				@Override
				public void run() {
					Thread.currentThread().setName("PushNotificationRestarter");
					Log.i(TAG, "Re-starting push notification after fatal error.");
					if (!WizardHelper.isUsingC2DMServer(BackgroundService.this)) {
						BackgroundService.this.startPushNotification();
					}
				}
			}, PUSH_NOTIFICATION_RESTART_TIMEOUT, TimeUnit.MILLISECONDS);
			String info = "<no detailed info>";
			if (ex != null)
				info = ex.getMessage();
			Log.e(TAG, "Push notification thread failed. " + info);
		}
    
		@Override
		public void onFullSync(final PushNotificationThread source) {
			BackgroundService.this.startSync();
		}

		Runnable pushStuckRunnable = new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Push thread stuck somewhere");
				if (!WizardHelper.isUsingC2DMServer(BackgroundService.this)) {
					BackgroundService.this.startPushNotification();
				}
			}
		};

		@Override
		public void onBeforeDataRead(PushNotificationState oldState)
		{
			Log.i(TAG, "Push notification thread is going to read data");
			pushWatchdogHandler.postDelayed(pushStuckRunnable, 60000);
		}
		
		@Override
		public void onAfterDataRead(PushNotificationState oldState)
		{
			Log.i(TAG, "Push notification thread read data properly");
			pushWatchdogHandler.removeCallbacks(pushStuckRunnable);	
		}
		
	}
	
	public class SyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            Log.i(TAG, SyncReceiver.class.getSimpleName() + ": sync request received, starting sync.");
			startSync();
		}		
	}
	
	public class SyncBackLightReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            Log.i(TAG, SyncBackLightReceiver.class.getSimpleName() + ": Received backlight ON");
			// Sync messages
			startSync();

			if(!WizardHelper.isUsingC2DMServer(BackgroundService.this)) {
				startPushNotification();
			}
		}		
	}
	
	private class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean disconnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if(!disconnected && currentNetworkInfo != null && currentNetworkInfo.isAvailable()) {
				Log.d(TAG, "Connectivity restored");
				onConnectivityRestored();
			}
		}		
	}
	
	private void registerContentObserver() {
		final ContentResolver resolver = getContentResolver();
		resolver.registerContentObserver(MessageProvider.getUri(this), true, m_contentObserver);
	}
	
	private void unregisterContentObserver() {
		if(m_contentObserver != null) {
			final ContentResolver resolver = getContentResolver();
			resolver.unregisterContentObserver(m_contentObserver);
		}
	}
	
	private void updateUnreadNotificationState() {
		// calculate number of unread messages and display notification(s), if any
        int unreadCount = calculateUnread();
        if (unreadCount == 0) {
            m_notificationManager.hideNotification(this);
        } else {
		    Log.d(TAG, "scheduling notification");
            m_notificationManager.showOrUpdateNotification(this, unreadCount);
        }
	}

	private int calculateUnread() {
		int count = 0;
		final List<Message> messages = m_messageContentManager.loadLocalMessages();
		for (Message message : messages) {
			if (message.getMessageProperties().getStatus().equals(MessageProperties.MessageStatus.UNREAD)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals(PreferenceNames.SyncFrequency)) {
			Log.d(TAG, "Sync frequency changed, re-scheduling next sync");
    		scheduleSync(true);
        } else if(key.equals(PreferenceNames.Pdn) || key.equals(PreferenceNames.ServerEndpoint) || key.equals(PreferenceNames.Pin)) {
        	Log.i(TAG, "Detected a PDN, PIN or endpoint change - need to purge local messages");
        	cancelSync();
        	m_messageContentManager.purgeLocalMessagesAsync();
         	scheduleSync(true);
         	stopPushNotification();
         	sharedPreferences.edit()
         		.putBoolean("serverPushNotificationSupported", false)
         		.putString("serverPushNotificationAddress", null)
         		.putLong("serverPushNotificationToken", 0)
         		.commit();
        } else if(key.equals("serverPushNotificationSupported") || key.equals("serverPushNotificationAddress") || key.equals("serverPushNotificationToken")) {
         	boolean pushNotificationSupported = sharedPreferences.getBoolean("serverPushNotificationSupported", false);
         	String pushNotificationAddress = sharedPreferences.getString("serverPushNotificationAddress", null);
         	Long pushNotificationToken = sharedPreferences.getLong("serverPushNotificationToken", 0);

         	scheduleSync();
         	if(pushNotificationSupported && pushNotificationAddress != null && pushNotificationToken != 0) {
         		synchronized (this) {
         			if(!WizardHelper.isUsingC2DMServer(this)) {
	         			if (!isPushNotificationAlive()) {
	         				startPushNotification();
	         			} else {
	         				reconfigurePushNotification(pushNotificationAddress, pushNotificationToken);
	         			}
         			}
				}
         	} else {
         		stopPushNotification();
         	}
        }
	}
}
