/*
 * Lets a worker thread block until the device reports a connected active network, or until another
 * thread cancels the wait. waitForConnectivity registers for connectivity broadcasts, checks the
 * network while holding the shared lock object, and waits on that object. onReceive and
 * setCancelling wake it by notifying the same object. The cancel flag stays set until
 * clearCancelling is called, so later waits return false at once unless a network is up. The
 * static helpers answer connectivity and airplane mode questions without an instance.
 */
package com.fenleren.vvm.android.services.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;

/**
 * ConnectivityTracker waits for connectivity. Just call {@link #waitForConnectivity()} to wait
 * for it, or call {@link #hasConnectivity(ConnectivityManager)} to obtain flag of connectivity immediately.
 */
public class ConnectivityTracker extends BroadcastReceiver
{

	private final static String TAG = Tags.getTag(ConnectivityTracker.class);
	
	/**
	 * Monitor shared by the waiting thread, the broadcast receiver and the cancel methods for both
	 * locking and wait/notify.
	 */
	Object m_connectivityChangedEvent = new Object();
	boolean m_cancelling = false;

	ConnectivityManager m_connectivityManager;

	Context m_context;

	public ConnectivityTracker(final Context context)
	{
		m_context = context;
		m_connectivityManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Log.d(TAG, "System notified that connectivity state changed (via broadcast)...");
		synchronized (m_connectivityChangedEvent)
		{
			m_connectivityChangedEvent.notifyAll();
		}
	}

	private void register()
	{
		m_context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void unregister()
	{
		m_context.unregisterReceiver(this);
	}

	/**
	 * Waits for connectivity or termination condition.
	 * @return True if connectivity is available, false otherwise.
	 * @throws InterruptedException
	 */
	public boolean waitForConnectivity() throws InterruptedException
	{
		register();
		try
		{
			// Thread.interrupted clears the interrupt flag; if the flag was set, the loop ends and
			// the method returns false.
			while (!Thread.interrupted())
			{
				synchronized (m_connectivityChangedEvent)
				{
					// The check runs under the same lock that onReceive and setCancelling notify
					// on, so a change between this check and wait cannot be missed. Connectivity
					// is checked first, so it wins over a pending cancel.
					if (hasConnectivity())
					{
						return true;
					}
					else if (m_cancelling)
					{
						return false;
					}

					// Throws InterruptedException if the thread is interrupted while waiting; the
					// finally block still unregisters the receiver.
					m_connectivityChangedEvent.wait();
				}
			}
		}
		finally
		{
			// Finally to not crash if wait method has been interrupted.
			unregister();
		}

		return false;
	}

	public void setCancelling()
	{
		synchronized (m_connectivityChangedEvent)
		{
			m_cancelling = true;

			m_connectivityChangedEvent.notifyAll();
		}
	}

	public void clearCancelling()
	{
		synchronized (m_connectivityChangedEvent)
		{
			m_cancelling = false;
		}
	}

	public boolean isCancelling()
	{
		return m_cancelling;
	}

	public boolean hasConnectivity()
	{
		return hasConnectivity(m_connectivityManager);
	}

	public static boolean hasConnectivity(final ConnectivityManager cm)
	{
		final NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as no connectivity.
		return info == null ? false : info.isConnected();
	}

	public static boolean hasConnectivity(final Context ctx)
	{
		final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return hasConnectivity(cm);
	}

	public static boolean isAirplaneModeOn(final Context ctx)
	{
		// A missing setting defaults to 0, which reads as off; any non-zero value reads as on.
		return Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
}
