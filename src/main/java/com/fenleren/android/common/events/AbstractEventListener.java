package com.fenleren.android.common.events;

import android.util.Log;

import com.fenleren.android.common.observable.ObserverArguments;

/**
 * An {@link EventListener} implementation that logs unknown events received as warnings.
 * 
 */
public abstract class AbstractEventListener<L extends EventListener> implements EventListener {

	@Override
	public void onUnknownEvent(ObserverArguments args) {
		// The log tag is the concrete subclass's simple name. args and its source must not be
		// null.
		Log.w(getClass().getSimpleName(), "Unknown event from " + args.getSource().getClass().getName());
	}
}
