/*
 * On each broadcast it receives, logs the event and asks the system to start the branded
 * background service, using an intent whose action is that service class's fully qualified name.
 */
package com.fenleren.vvm.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.application.Brand;

/**
 * Receives broadcast upon device boot and starts background service.
 */
public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = Tags.getTag(BootReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(TAG, "Received boot notification, starting the background service");
		Intent serviceIntent = new Intent();
		// No component is set, so the system must match this action string against a service's
		// intent filter to start it.
		serviceIntent.setAction(Brand.BrandedBackgroundServiceClass.getName());
		context.startService(serviceIntent);
	}

}
