package com.fenleren.android.conferencing.polling;

import com.fenleren.android.common.events.AbstractEventListener;
import com.fenleren.android.conferencing.polling.Updater.UpdaterState;

/**
 * Abstract UpdaterListener class.
 * <p>
 * This class does not provide any real implementation of {@link UpdaterListener} methods.
 * Its only purpose is to save the time of implementing methods that we are not interested in.
 * When implementing UpdaterListener simply subclass this class and override only relevant methods.
 *
 */
public class AbstractUpdaterListener extends AbstractEventListener<UpdaterListener> implements UpdaterListener {

	/*
	 * (non-Javadoc)
	 * 
	 * @see UpdaterListener#onUpdaterCancelled(Updater, UpdaterState)
	 */
	@Override
	public void onUpdaterCancelled(Updater updater, UpdaterState oldState) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see UpdaterListener#onUpdaterCompleted(Updater, UpdaterState)
	 */
	@Override
	public void onUpdaterCompleted(Updater updater, UpdaterState oldState) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see UpdaterListener#onUpdaterFailed(Updater, UpdaterState, Throwable)
	 */
	@Override
	public void onUpdaterFailed(Updater updater, UpdaterState oldState, Throwable ex) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see UpdaterListener#onUpdaterIdle(Updater, UpdaterState)
	 */
	@Override
	public void onUpdaterIdle(Updater updater, UpdaterState oldState) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see UpdaterListener#onUpdaterStateChanged(Updater, UpdaterState, UpdaterState, Throwable)
	 */
	@Override
	public void onUpdaterStateChanged(Updater updater, UpdaterState oldState, UpdaterState newState, Throwable ex) {
		// This method should be overridden by the derived classes.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see UpdaterListener#onUpdaterUpdating(Updater, UpdaterState)
	 */
	@Override
	public void onUpdaterUpdating(Updater updater, UpdaterState oldState) {
		// This method should be overridden by the derived classes.
	}
	
}
