package com.fenleren.android.conferencing.polling;

/**
 * Abstract MultiUpdaterListener class.
 * <p>
 * This class does not provide any real implementation of {@link MultiUpdaterListener} methods.
 * Its only purpose is to save the time of implementing methods that we are not interested in.
 * When implementing MultiUpdaterListener simply subclass this class and override only relevant methods.
 */
public class AbstractMultiUpdaterListener extends AbstractUpdaterListener implements MultiUpdaterListener {

	/**
    * {@inheritDoc}
    * <p>
    * This method does nothing and should be overridden in derived classes.
    */
	@Override
	public void onChildUpdaterAdded(Updater updater) {
		// This method should be overridden by the derived classes.
	}

	/**
    * {@inheritDoc}
    * <p>
    * This method does nothing and should be overridden in derived classes.
    */
	@Override
	public void onChildUpdaterFailed(Updater updater, Throwable ex) {
		// This method should be overridden by the derived classes.
	}

	/**
    * {@inheritDoc}
    * <p>
    * This method does nothing and should be overridden in derived classes.
    */
	@Override
	public void onChildUpdaterRemoved(Updater updater) {
		// This method should be overridden by the derived classes.
	}

	/**
    * {@inheritDoc}
    * <p>
    * This method does nothing and should be overridden in derived classes.
    */
	@Override
	public void onChildUpdaterResumed(Updater updater) {
		// This method should be overridden by the derived classes.
	}

	/**
    * {@inheritDoc}
    * <p>
    * This method does nothing and should be overridden in derived classes.
    */
	@Override
	public void onChildUpdaterSuspended(Updater updater) {
		// This method should be overridden by the derived classes.
	}

	/**
    * {@inheritDoc}
    * <p>
    * This method does nothing and should be overridden in derived classes.
    */
	@Override
	public void onResumed() {
		// This method should be overridden by the derived classes.
	}

	/**
    * {@inheritDoc}
    * <p>
    * This method does nothing and should be overridden in derived classes.
    */
	@Override
	public void onSuspended() {
		// This method should be overridden by the derived classes.
	}

}
