package com.fenleren.android.conferencing.polling;

import android.util.Log;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the polling loop of a {@link LoopPoller} on the given {@link Executor}, so that
 * {@link #poll(long, TimeUnit, long, TimeUnit)} does not block the calling thread.
 */
public class ThreadLoopPoller extends LoopPoller 
{
    static final String TAG = Tags.getTag(ThreadLoopPoller.class);

    final Executor m_executor;

    public ThreadLoopPoller(Updater updater, Executor executor)
    {
        super(updater);
        Preconditions.checkNotNull(executor, "executor");
        m_executor = executor;
    }
    @Override
    public void poll(final long interval, final TimeUnit intervalUnits,
                     final long timeout, final TimeUnit timeoutUnits)
                    throws WebServiceException
    {
        synchronized (this)
        {
            // The error is cleared even when the call starts nothing.
            clearError();
            // When not idle, the call returns silently rather than starting a second loop.
            if (isIdle())
            {
                m_executor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Failures on the executor thread can only be logged.
                            ThreadLoopPoller.super.poll(interval, intervalUnits,
                                                        timeout, timeoutUnits);
                        }
                        catch (Exception e)
                        {
                            // The loop runs on the executor, so its failures never reach the
                            // caller of poll; they are only logged.
                            Log.e(TAG, "Poller thread failed.", e);
                        }
                    }
                });
            }
        }
    }
}
