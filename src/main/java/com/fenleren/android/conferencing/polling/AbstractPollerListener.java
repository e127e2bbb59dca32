package com.fenleren.android.conferencing.polling;

import com.fenleren.android.common.events.AbstractEventListener;
import com.fenleren.android.conferencing.polling.Poller.PollerState;

/**
 * Abstract PollerListener class.
 * <p>
 * This class does not provide any real implementation of {@link PollerListener} methods.
 * Its only purpose is to save the time of implementing methods that we are not interested in.
 * When implementing PollerListener simply subclass this class and override only relevant methods.
 *
 */
public class AbstractPollerListener extends AbstractEventListener<PollerListener> implements PollerListener {

	/*
	 * (non-Javadoc)
	 * 
	 * @see PollerListener#onPollerCancelling(Poller, PollerState)
	 */
	@Override
	public void onPollerCancelling(Poller poller, PollerState oldState) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see PollerListener#onPollerCompleted(Poller, PollerState)
	 */
	@Override
	public void onPollerCompleted(Poller poller, PollerState oldState) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see PollerListener#onPollerFailed(Poller, PollerState, Throwable)
	 */
	@Override
	public void onPollerFailed(Poller poller, PollerState oldState, Throwable ex) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see PollerListener#onPollerIdle(Poller, PollerState)
	 */
	@Override
	public void onPollerIdle(Poller poller, PollerState oldState) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see PollerListener#onPollerStateChanged(Poller, PollerState, PollerState, Throwable)
	 */
	@Override
	public void onPollerStateChanged(Poller poller, PollerState oldState, PollerState newState, Throwable ex) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see PollerListener#onPollerUpdating(Poller, PollerState)
	 */
	@Override
	public void onPollerUpdating(Poller poller, PollerState oldState) {
		// This method should be overridden by the derived classes.
	}
	
}
