/*
 * Polls an Updater on a ScheduledExecutorService: onPoll records a deadline and schedules
 * onScheduledPoll to run repeatedly with a fixed delay, starting at once. Each run either moves to
 * IDLE after the deadline, or calls update and moves to COMPLETED once the updater reports
 * completion, or records the thrown error. The overridden setState cancels and drops the scheduled
 * task on any state other than POLLING, so cancellation, timeout and completion all stop the
 * repetition.
 */
package com.fenleren.android.conferencing.polling;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * An {@link AbstractPoller} that uses a repeating {@link Runnable} to poll the {@link Updater}
 * for state.
 */
public class ScheduledPoller extends AbstractPoller<PollerListener>
{
    final ScheduledExecutorService m_executor;
    /**
     * Holds the repeating task; it is set and cleared only while holding this poller's lock.
     */
    ScheduledFuture<?> m_future;
    long m_startTime;
    long m_endTime;

    public ScheduledPoller(Updater updater, ScheduledExecutorService executor)
    {
        super(updater);
        m_future = null;
        m_startTime = 0;
        m_endTime = 0;
        Preconditions.checkNotNull(executor, "executor");
        m_executor = executor;
    }

    @Override
    public Class<PollerListener> getListenerClass()
    {
        return PollerListener.class;
    }

    @Override
    protected void onCancel()
    {
        // The IDLE transition goes through the overridden setState, which cancels the scheduled
        // task.
        synchronized (this)
        {
            super.onCancel();

            // Return the poller to IDLE state due to the cancellation.
            setState(Poller.PollerState.IDLE);
        }
    }
    
    @Override
    protected boolean onPoll(long interval, TimeUnit intervalUnits, long timeout, TimeUnit timeoutUnits)
        throws WebServiceException
    {
        m_startTime = System.currentTimeMillis();
        // For example, a start of 1000 ms and a timeout of 30 SECONDS give a deadline of 31000 ms.
        m_endTime = m_startTime + timeoutUnits.toMillis(timeout);

        // The polling loop is not executed via this method.
        synchronized (this)
        {
            m_future = m_executor.scheduleWithFixedDelay(new Runnable()
            {
                @Override
                public void run()
                {
                    onScheduledPoll();
                }
            }, 0, interval, intervalUnits);
        }

        return false;
    }
    
    private void onScheduledPoll()
    {
        // The deadline is checked before each update, so no update runs once it has passed.
        if (System.currentTimeMillis() > m_endTime)
        {
            // Timeout reached, so cancel the polling operation.
            setState(Poller.PollerState.IDLE);
        }
        else
        {
            try
            {
                // Call the update operation.
                getUpdater().update();
                
                // Stop polling if the operation completed.
                if (isUpdaterCompleted())
                {
                    setState(Poller.PollerState.COMPLETED);
                }
            }
            catch (WebServiceException e)
            {
                setError(e);
            }
            catch (RuntimeException e)
            {
                setError(e);
            }
        }
    }
    
    @Override
    protected Poller.PollerState setState(Poller.PollerState newState)
    {
        synchronized (this)
        {
            if (!newState.equals(Poller.PollerState.POLLING))
            {
                if (null != m_future)
                {
                    // Passing false lets a run already in progress finish rather than interrupting
                    // it; nulling the field makes later calls skip this.
                    m_future.cancel(false);
                    m_future = null;
                }
            }

            return super.setState(newState);
        }
    }
}
