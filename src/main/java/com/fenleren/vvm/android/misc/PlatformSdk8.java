/*
 * Static helpers that start a phone call, an email chooser or an SMS screen, report the platform
 * SDK level, and produce a device identifier. getDeviceId tries several sources in order and stops
 * at the first non-null one. If none gives a value, it falls back to a random UUID, which it
 * stores in shared preferences under PreferenceNames.CustomDeviceId so that later calls read the
 * same value back.
 */
package com.fenleren.vvm.android.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.VvmApplication;

import java.util.UUID;

public class PlatformSdk8 {
	
	/**
	 * These are plain mutable statics, not constants, so any caller can reassign them.
	 */
	public static int PHONE = 0;
	public static int TABLET =1;
	
	public static void callPhone(Context context, String contact) {
		final String PHONE_SCHEME = "tel:";
		// The contact is concatenated without encoding, so Uri.parse receives the raw text after
		// "tel:".
		contact = PHONE_SCHEME + contact;

		Uri uri = Uri.parse(contact);
		// ACTION_CALL dials straight away rather than opening the dialer, and any
		// ActivityNotFoundException from startActivity reaches the caller, unlike in sendSms.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(intent);
	}

	public static void sendEmail(Context context, String to, String subject, String body,  String attachment)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (to != null)
        {
        	// EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
        	intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
        }
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject );
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        if (attachment != null)
        {
        	// The attachment is a URI string, for example a file or content URI, and is parsed as
        	// is.
        	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachment));
        }
        
        // The chooser title comes from the application context rather than the context passed in.
        final String title = VvmApplication.getContext().getString(R.string.email_choose_application_title);
        
        // This will always display a chooser dialog.
        context.startActivity(Intent.createChooser(intent, title));
	}
	
	public static void sendSms(Context context, String phoneNumber)
	{
	    Intent sendIntent = new Intent("android.intent.action.VIEW");
	    // This MIME type with an "address" extra opens the messaging screen with the recipient
	    // filled in.
	    sendIntent.setType("vnd.android-dir/mms-sms");
	    sendIntent.putExtra("address", phoneNumber);
	    try
	    {
	        context.startActivity(sendIntent);
	    }
	    catch (ActivityNotFoundException e)
	    {
	        // No application to send SMS, ignore
	    }
	}
	
	public static int getPlatformSdkVersion()
	{
		// Build.VERSION.SDK is a string, so it is parsed here, and a non-numeric value throws
		// NumberFormatException.
		return Integer.valueOf(Build.VERSION.SDK);
	}

	public static String getDeviceId(){
		Context context = VvmApplication.getContext();
		String id;
        // Each later source is tried only if every earlier one returned null.
        id = Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (id == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
            	id = tm.getDeviceId();
            }

            if (id == null) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wi = wm.getConnectionInfo();
                    if (wi != null) {
                    	id = wi.getMacAddress();                    	
                    }
                }
                if(id==null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    id = prefs.getString(PreferenceNames.CustomDeviceId, null);

                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        // commit writes synchronously, so the stored id is in place before this
                        // call returns.
                        prefs.edit().putString(PreferenceNames.CustomDeviceId, id).commit();
                    }                	
                }
            }        	

        }

        return id;
	}
	
	/**
	 * Unlike the other helpers these are instance methods, so callers need a PlatformSdk8
	 * instance.
	 */
	public boolean getTelephonyExists(Context pContext) {
		return pContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	
	public boolean getMicrophoneExists(Context pContext) {
		return pContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}
	
}
