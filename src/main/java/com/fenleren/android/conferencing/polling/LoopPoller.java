package com.fenleren.android.conferencing.polling;

import com.fenleren.android.common.utils.ThreadCancellationPoint;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.concurrent.TimeUnit;

/**
 * Loop {@link Poller} implementation. This poller only provides functionality for waiting and repeative polling.
 */
public class LoopPoller extends AbstractPoller<PollerListener> {
	
	Object m_sleepObject = new Object();

	/**
	 * Constructs loop poller instance with the specified updater.
	 * 
	 * @param updater
	 *            - underlying {@link Updater}.
	 */
	public LoopPoller(Updater updater) {
		super(updater);
	}
	
	/**
	 * A totalTime of zero or less means no time limit. A positive waitTime also stops polling when
	 * less than one wait remains: total 10000 ms, elapsed 8000 ms and wait 3000 ms leave 2000 ms,
	 * so polling stops.
	 */
	private boolean canContinuePolling(long startTime, long totalTime, long waitTime) {
		ThreadCancellationPoint.check();
		if (isCancelling()) {
			return false;
		}
		if (totalTime > 0L) {
			long loopTime = System.currentTimeMillis();
			long elapsed = loopTime - startTime;
			if (elapsed > totalTime) {
				return false;
			}
			if (waitTime > 0L) {
				if (totalTime - elapsed < waitTime) {
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenleren.android.conferencing.polling.AbstractPoller#getListenerClass()
	 */
	@Override
	public Class<PollerListener> getListenerClass() {
		return PollerListener.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenleren.android.conferencing.polling.AbstractPoller#onCancel()
	 */
	@Override
	protected void onCancel() {
		synchronized (m_sleepObject) {
			m_sleepObject.notifyAll();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenleren.android.conferencing.polling.AbstractPoller#onPoll(long, java.util.concurrent.TimeUnit, long,
	 * java.util.concurrent.TimeUnit)
	 */
	@Override
	protected boolean onPoll(long waitTime, TimeUnit waitUnit, long totalTime, TimeUnit totalUnit)
	    throws WebServiceException {
		long waitDuration = waitUnit.toMillis(waitTime);
		long totalDuration = totalUnit.toMillis(totalTime);
		long loopTime = System.currentTimeMillis();
		// Passing -1 skips the remaining-time check, so an update may still run close to the end
		// of the total time.
		while (!isCancelling() && !isUpdaterCompleted() && canContinuePolling(loopTime, totalDuration, -1L)) {
			Updater updater = getUpdater();
			updater.update();
			synchronized (m_sleepObject) {
				// Checked under the sleep lock. cancel sets CANCELLING before notifying under the
				// same lock, so the wake-up cannot be missed. A zero wait polls again at once, as
				// wait(0) would block until notified.
				if (canContinuePolling(loopTime, totalDuration, waitDuration)) {
					try {
						if (waitDuration > 0L) {
							m_sleepObject.wait(waitDuration);
						}
					} catch (InterruptedException ex) {
						// An interrupt ends polling as a normal finish.
						return true;
					}					
				} else {
					break;
				}
			}			
		}
		return true;
	}
}
