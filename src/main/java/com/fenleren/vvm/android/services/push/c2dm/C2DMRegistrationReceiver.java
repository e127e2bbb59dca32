/*
 * Handles the push service's registration broadcast. For the REGISTRATION action it reads the
 * registration_id and error extras, logs any recognised error code, and then writes the id into
 * the default shared preferences under "registrationId". Any other action is only logged.
 */
package com.fenleren.vvm.android.services.push.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;

/**
 * This class receives registration ID and possible error from Android and stores the ID in the default preferences.
 */
public class C2DMRegistrationReceiver extends BroadcastReceiver 
{

	private static final String TAG = Tags.getTag(C2DMRegistrationReceiver.class);
        
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction(); 
		Log.d(TAG, "Registration Receiver called with " + action);
		// The literal is compared against the action, so a null action falls through to nothing
		// without an exception.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) 
		{
	       Log.i(TAG, "Received registration ID");                
	       final String id = intent.getStringExtra("registration_id");
	       final String err = intent.getStringExtra("error");
	        	        
	       // Only the six listed codes produce a log line; any other error string passes silently.
	       // In every case control continues to the save below.
	       if (err != null) 
	       {
	         if (err.equals("SERVICE_NOT_AVAILABLE")) 
	        	 Log.d(TAG, "SERVICE_NOT_AVAILABLE");
	         else if (err.equals("ACCOUNT_MISSING"))
	        	 Log.d(TAG, "ACCOUNT_MISSING");
	         else if (err.equals("AUTHENTICATION_FAILED"))
	        	 Log.d(TAG, "AUTHENTICATION_FAILED");
	         else if (err.equals("TOO_MANY_REGISTRATIONS"))
	        	 Log.d(TAG, "TOO_MANY_REGISTRATIONS");
	         else if (err.equals("INVALID_SENDER"))
	        	 Log.d(TAG, "INVALID_SENDER");
	         else if (err.equals("PHONE_REGISTRATION_ERROR"))
	        	 Log.d(TAG, "PHONE_REGISTRATION_ERROR");
	       }
	       else
	       if (intent.getStringExtra("unregistered") != null)
	       {
	    	   Log.d(TAG, "unregistered");
	       }
	       // Runs for every REGISTRATION intent, including error and unregistered ones. The stored
	       // value is whatever registration_id extra arrived, which is null when the intent lacks
	       // that extra.
	       saveRegistrationId(context, id);
		}		
	}
	
	private void saveRegistrationId(Context context, String id)
	{
		Log.i(TAG, "storing registration ID");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registrationId", id);
        // commit writes synchronously, so the value is persisted before onReceive returns.
        editor.commit();
	}
}
