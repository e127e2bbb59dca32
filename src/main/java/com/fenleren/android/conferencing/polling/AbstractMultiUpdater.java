/*
 * Notifies MultiUpdaterListener listeners about child updaters being added, removed, failing,
 * suspended or resumed, and about this updater suspending or resuming. Each package-private hook
 * captures its arguments in an anonymous AbstractEvent whose callback invokes the matching
 * listener method. It then hands that event to the inherited fireEvent. Only code in the polling
 * package can trigger these notifications.
 */
package com.fenleren.android.conferencing.polling;

/**
 * Abstract updater that notifies {@link MultiUpdaterListener}s about its child updaters.
 */
public abstract class AbstractMultiUpdater extends AbstractUpdater<MultiUpdaterListener> {
   
	/**
	 * {@inheritDoc}
	 * <p>
	 * This method will return {@link MultiUpdaterListener}.class.
	 */
	@Override
	public Class<MultiUpdaterListener> getListenerClass() {
		return MultiUpdaterListener.class;
	}
	
	void onChildUpdaterAdded(final Updater updater) {
		fireEvent(new AbstractEvent() {
			public void fireEvent(MultiUpdaterListener l) {
				l.onChildUpdaterAdded(updater);
			}
		}, updater);
	}

	/**
	 * Both the child updater and its exception are final so the anonymous event can call
	 * onChildUpdaterFailed with them when it is fired, not just when it is built.
	 */
	void onChildUpdaterFailed(final Updater updater, final Throwable ex) {
		fireEvent(new AbstractEvent() {
			public void fireEvent(MultiUpdaterListener l) {
				l.onChildUpdaterFailed(updater, ex);
			}
		}, updater, ex);
	}
	
	void onChildUpdaterRemoved(final Updater updater) {
		fireEvent(new AbstractEvent() {
			public void fireEvent(MultiUpdaterListener l) {
				l.onChildUpdaterRemoved(updater);
			}
		}, updater);
	}

	void onChildUpdaterResumed(final Updater updater) {
		fireEvent(new AbstractEvent() {
			public void fireEvent(MultiUpdaterListener l) {
				l.onChildUpdaterResumed(updater);
			}
		}, updater);
	}

	void onChildUpdaterSuspended(final Updater updater) {
		fireEvent(new AbstractEvent() {
			public void fireEvent(MultiUpdaterListener l) {
				l.onChildUpdaterSuspended(updater);
			}
		}, updater);
	}

	/**
	 * Unlike the child hooks, the resume and suspend events pass fireEvent no arguments beyond the
	 * event itself.
	 */
	void onResumed() {
		fireEvent(new AbstractEvent() {
			public void fireEvent(MultiUpdaterListener l) {
				l.onResumed();
			}
		});
	}
	
	void onSuspended() {
		fireEvent(new AbstractEvent() {
			public void fireEvent(MultiUpdaterListener l) {
				l.onSuspended();
			}
		});
	}

}
