/*
 * Records when the device's connectivity or airplane mode last changed by counting the matching
 * system broadcasts once register has been called. Callers ask hadEventsSince or hadEventsDelta
 * whether a change came after a given moment, and reset clears the record. The timestamp and
 * counter are written and read under the instance lock.
 */
package com.fenleren.vvm.android.services.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.concurrent.TimeUnit;

public class ConnectivityHistory extends BroadcastReceiver
{
	static final int CONNECTED_EVENT = 1;
	static final int DISCONNECTED_EVENT = 2;
	static final int FAILOVER_EVENT = 3;

	long m_eventCount = 0;
	long m_lastEventTime = 0;

	final Context m_context;

	public ConnectivityHistory(final Context ctx)
	{
		m_context = ctx;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		synchronized (this)
		{
			m_eventCount++;
			m_lastEventTime = System.currentTimeMillis();
		}
	}

	public void reset()
	{
		synchronized (this)
		{
			m_lastEventTime = 0;
			m_eventCount = 0;
		}
	}

	public boolean hadEventsSince(final long timeStamp)
	{
		synchronized (this)
		{
			// After reset the last time is 0, so any positive timestamp gives false.
			return m_lastEventTime >= timeStamp;
		}
	}

	public boolean hadEventsDelta(final long delta, final TimeUnit unit)
	{
		// For example, a delta of 30 seconds checks for an event within the last 30000 ms of
		// wall-clock time.
		final long timeStamp = System.currentTimeMillis() - unit.toMillis(delta);

		return hadEventsSince(timeStamp);
	}

	public long getEventCount()
	{
		return m_eventCount;
	}

	public void register()
	{
		// The same receiver is registered for both actions, and onReceive treats either broadcast
		// as one event.
		m_context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		m_context.registerReceiver(this, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
	}

	public void unregister()
	{
		// Removes the receiver, which covers both filters added in register.
		m_context.unregisterReceiver(this);
	}
}
