/*
 * Static helpers for device-level actions: starting a phone call, an email chooser or an SMS
 * composer through intents, reading the SDK level, and producing a device identifier, which the
 * messaging handshake sends to the server. The class is abstract with a private constructor, so it
 * is never instantiated.
 */
package com.fenleren.vvm.android.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.VvmApplication;

import java.util.UUID;

public abstract class Platform {

	public static int PHONE = 0;
	public static int TABLET = 1;

	private Platform() {
		
	}

	public static void callPhone(Context context, String phoneNumber) {
		// The number is appended without encoding; ACTION_CALL dials directly instead of opening
		// the dialer, and when no activity handles it the call silently does nothing.
		String url = "tel:" + phoneNumber;
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
	    try {
	    	context.startActivity(intent);
	    } catch (ActivityNotFoundException activityException) {
	    } catch (Throwable t) {
			throw t;
	    }
	}
	
    public static void sendEmail(Context context, String emailAddress, String subject,
                                 String text, String attachmentUri)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Recipient and attachment are added only when non-null, while subject and text are always
        // put, even when null.
        emailIntent.setType("text/plain");

        if (emailAddress != null) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        }

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        if (attachmentUri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachmentUri));
        }

        String titleString = VvmApplication.getContext().getString(R.string.email_choose_application_title);
        
        // Wrapping in a chooser makes the user pick the mail app on every send.
        context.startActivity(Intent.createChooser(emailIntent, titleString));
    }

	public static void sendSms(Context context, String phoneNumber) {

		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// This MIME type with the "address" extra opens an SMS composer pre-filled with the
		// recipient.
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.putExtra("address", phoneNumber);

		try {
			context.startActivity(sendIntent);
		}
		catch (ActivityNotFoundException activityException) {
		}
	    catch (Throwable t) {
			throw t;
	    }
	}

	public static int getPlatformSdkVersion() {
		String sdkVersion = android.os.Build.VERSION.SDK;
		// Parses the SDK string as an integer; e.g. "8" gives 8, and a non-numeric value throws
		// NumberFormatException.
		return Integer.valueOf(sdkVersion);
	}

	/**
	 * Obtains and returns a device identifier.
	 * <br>Falls back from the Android ID to the telephony device id,
	 * then to the Wi-Fi MAC address, and finally to a random UUID
	 * that is stored in the preferences.
	 * @return a device identifier.
	 */
	public static String getDeviceId() {
		
		// The sources are queried afresh on every call.
		Context ctx = VvmApplication.getContext();

	    String deviceId = Settings.System.getString(
    		ctx.getContentResolver(),
    		Settings.System.ANDROID_ID
		);

	    if (deviceId == null) {

			TelephonyManager telephonyManager = 
				(TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

			if (telephonyManager != null) {
				deviceId = telephonyManager.getDeviceId();
			}

			if (deviceId == null) {

				WifiManager wifiManager = 
					(WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					
					if (wifiInfo != null) {
						deviceId = wifiInfo.getMacAddress();
					}
				}

				if (deviceId == null) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
					deviceId = prefs.getString("customDeviceId", null);
					if (deviceId == null) {
						// The generated UUID is stored under customDeviceId, so later calls that
						// reach this step return the same value instead of a new one.
						deviceId = UUID.randomUUID().toString();
						prefs.edit().putString("customDeviceId", deviceId).commit();
					}
				}
			}
	    }

		return deviceId;
	}
}
