/*
 * Provides static helpers that decide what the wizard and message screens show, mostly by reading
 * flags from the default SharedPreferences and combining them with boolean resources and device
 * facts. isGreetingPageRequired is the only method here that talks to the server, through a
 * handshake and then a prompt query. The demo helpers work in a fixed order: findDemoNumberIndex
 * maps a message's sender to an array position, and getDemoImageResource maps that position to a
 * drawable. The lazily created analytics tracker is static state that all callers share.
 */
package com.fenleren.vvm.android.misc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.greetings.GreetingsService;
import com.fenleren.android.webservices.greetings.entities.Prompt;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.wizard.WizardGreetingsActivity;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.services.web.MessagingService;

import java.util.Arrays;
import java.util.List;

public class WizardHelper {

	static private final String TAG = WizardHelper.class.getSimpleName();

	public static boolean configureVoicemailFlag = true;

	public static GoogleAnalyticsTracker mGATracker;

	public static final String ANALYTICS_UID = "UA-00000000-0";

	/**
	 * Returns Intent to open target page if it is required, if target page is not required then returns null!
	 * Target page are usually used to force user to take some action while using voicemail (to perform some task on voicemail server)
	 * @param ctx Application context
	 * @return Intent to open target page or null
	 */

	public static Intent isGreetingPageRequired(Context ctx) {

		Intent intent = null;

		try {

			// A WebServiceException from either service or from the calls below is caught at the
			// end, and the method returns null. Other exceptions reach the caller.
			MessagingService msgService = MessagingHelper.getMessagingService(ctx);
			GreetingsService greetingsService = GreetingsHelper.getGreetingsService(ctx);

			HandshakeResult handshake = msgService.handshake();
			HandshakeResult.ServerSettings serverSettings = handshake.getServerSettings();

			// The wizard skips the greetings page when the handshake gives no server settings or
			// when the server does not support greeting management.
			if (serverSettings == null) {
				return null;
			}

			if (!serverSettings.isGreetingManagementSupported()) {
				return null;
			}

			// send request to get list of Prompts (greetings) resources available on VVM server
			List<Prompt> prompts = greetingsService.findPrompt(null, null, null, null);
			// Once greeting management is supported, an intent is always returned, even if both
			// flags stay false. The flags only tell the greetings activity what already exists on
			// the server.
			boolean hasNameAnnouncement = false;
			boolean hasCustomGreeting = false;
			for (Prompt prompt : prompts) {
				// Prompt types other than these two are ignored. Repeated prompts of the same type
				// just set the same flag again.
				switch (prompt.getType()) {
				case ALL_CALL_GREETING:
					hasCustomGreeting = true;
					break;
				case NAME_ANNOUNCEMENT_GREETING:
					hasNameAnnouncement = true;
					break;
				}
			}

			Intent greetingsIntent = new Intent(ctx, WizardGreetingsActivity.class);

			greetingsIntent.putExtra("hasCustomGreeting", hasCustomGreeting);
			greetingsIntent.putExtra("hasNameAnnouncement", hasNameAnnouncement);

			intent = greetingsIntent;

		} catch (WebServiceException e) {
		}

		return intent != null ? intent : null;
	}

	public static void initialConfigDone(Context ctx) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferences.edit();

		// The two flags are written in separate synchronous commits, so needResync is stored
		// before initialConfigurationDone.
		editor = preferences.edit();
		editor.putBoolean("needResync", true);
		editor.commit();

		editor = preferences.edit();
		editor.putBoolean("initialConfigurationDone",true);
		editor.commit();

	}
	public static void PasswordChangeDoneInWizard(Context ctx) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("passwordChangeDoneInWizard",true);
		editor.commit();
	}

	/**
	 * These values are positions in R.array.demo_numbers, as returned by findDemoNumberIndex, and are
	 * declared out of numeric order.
	 */
	public static final int ixroto_imm    		=1;
	public static final int sam_waicberg 			=0;
	public static final int lucy_maiullari 		=2;
	public static final int laura_simpson 		=3;
	public static final int anthony_range 		=4;
	public static final int susan_ito 			=5;
	public static final int holly_lavinge 		=6;
	public static final int henry_bishop  		=7;
	public static final int lisa_fitzgerald 	    = 8;
	public static final int melisa_franklin		=9;
	public static final int frank_arnold 			=10;

	public static int findDemoNumberIndex(Message message,Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean is_demo_mode_enabled = preferences.getBoolean("Democlicked", false);
		String[] phone_numbers;
		// Outside demo mode ("Democlicked" false or absent), no message maps to a demo contact.
		if(is_demo_mode_enabled){
			phone_numbers = context.getResources().getStringArray(R.array.demo_numbers);
			for (String num : phone_numbers) {
				try{
					// The match is an exact, case-sensitive string comparison. If the array holds
					// the same number twice, indexOf returns the first position.
					if(message.getSender()!=null&&message.getSender().getPhoneNumber()!=null&&message.getSender().getPhoneNumber().equals(num)){
						return Arrays.asList(phone_numbers).indexOf(num);
					}
				}catch(Exception e){
					return -1;
				}
			}
			return -1;}
		else{
			return -1;
		}

	}
	public static int getDemoImageResource(int number){
		// Any number without a case, including -1 from findDemoNumberIndex, yields 0, so callers must
		// treat 0 as no image.
		int image_resource = 0;
		switch(number){
		case sam_waicberg 	     :image_resource = R.drawable.sam_waicberg ;break;
		case ixroto_imm 	     :image_resource = R.drawable.icon ;break;
		case lucy_maiullari      :image_resource = R.drawable.icon; break;
		case laura_simpson 		 :image_resource = R.drawable.laura_simpson ;break;
		case anthony_range 		 :image_resource = R.drawable.anthony_range ;break;
		case susan_ito 			 :image_resource = R.drawable.susan_ito ;break;
		case holly_lavinge 		 :image_resource = R.drawable.holly_lavigne ;break;
		case henry_bishop  		 :image_resource = R.drawable.henry_bishop ;break;
		case lisa_fitzgerald 	 :image_resource = R.drawable.lisa_fitzgerald ;break;
		case melisa_franklin 	 :image_resource = R.drawable.melissa_franklin ;break;
		case frank_arnold		 :image_resource = R.drawable.frank_arnold;break;
		}
		return image_resource;
	}

	public static boolean isCallForwardingEnabled(Context ctx) {

		boolean isCallForwardingEnabled = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		TelephonyManager telephoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = telephoneManager.getNetworkOperatorName();
		Log.i(TAG, "CARRIER :: ---- " + carrierName);

		String carrier[] = ctx.getResources().getStringArray(R.array.carrier_names);

		if (com.fenleren.android.common.utils.Platform.getPlatformSdkLevel() >= Build.VERSION_CODES.FROYO)
		{
			PlatformSdk8 platform = new PlatformSdk8();

			// On FROYO and later, the device must also have telephony. Both branches then need a
			// stored PDN of exactly 10 characters and the integration resource flag set.
			if ((platform.getTelephonyExists(ctx)) &&
					(preferences.getString(PreferenceNames.Pdn, "").length() == 10) &&
					(ctx.getResources().getBoolean(R.bool.enable_call_forwarding_integration)))
			{
				for (int i =0; i < carrier.length; i++)
				{

					// A carrier matches if the operator name equals an entry regardless of case,
					// or contains it with case kept. For example, an operator name "Acme Mobile"
					// matches the entry "Acme" through contains, but not the entry "acme".
					if (carrierName.equalsIgnoreCase(carrier[i])|| carrierName.contains(carrier[i]) )
					{
						isCallForwardingEnabled = true;
						break;

					}
				}
			}
		}
		else {

			if((preferences.getString(PreferenceNames.Pdn, "").length() == 10 )&&
					(ctx.getResources().getBoolean(R.bool.enable_call_forwarding_integration))){
				for (int i =0; i<carrier.length; i++){
					if (carrierName.equalsIgnoreCase(carrier[i])|| carrierName.contains(carrier[i])){
						isCallForwardingEnabled =true;
						break;
					}
				}
			}

		}
		return isCallForwardingEnabled;
	}



	public static boolean isC2DMsupportedOnDevice(Context ctx) {

		// Device support needs SDK FROYO or later, and the model name must not be "Kindle fire" in
		// any letter case.
		if ((Platform.getPlatformSdkVersion() >= Build.VERSION_CODES.FROYO)
			&& (!Build.MODEL.equalsIgnoreCase("Kindle fire")))
		{
			return true;
		}
		else
			return false;
	}

	public static String getC2DMAccountId(Context ctx) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		String c2DMaccountId = preferences.getString("C2DMAccountId", "");
		return c2DMaccountId;
	}

	public static boolean isC2DMsupportedOnServer(Context ctx) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// In "serverSupportedC2DM", the value 2 (also the default when the key is absent) means
		// nothing is known. Only 1, together with a non-empty account id, counts as supported.
		int serverSupportedC2DM = preferences.getInt("serverSupportedC2DM", 2);
		String c2DMAccountId = preferences.getString("C2DMAccountId","");

		boolean isC2DMsupported = (serverSupportedC2DM == 1)
				&& !c2DMAccountId.equals("");

		return isC2DMsupported;
	}

	public static boolean isC2DMServiceImplementedOnServer(Context ctx) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		int serverSupportedC2DM = preferences.getInt("serverSupportedC2DM", 2);
		// Any stored value other than 2 returns true, so a stored 0 still means the service is
		// implemented but not supported.
		return   (serverSupportedC2DM != 2);
	}

	public static boolean isC2DMInfoUpdated(Context ctx) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean isC2DMInfoUpdated = preferences.getBoolean("C2DMInfoupdated", false);

		return isC2DMInfoUpdated;
	}

	public static boolean isUsingC2DMServer(Context ctx) {

		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(ctx);
		String regiId = preferences.getString("registrationId","");

		// All four checks must pass: device support, server support with an account id, a
		// non-empty "registrationId", and the "C2DMInfoupdated" flag.
		return WizardHelper.isC2DMsupportedOnDevice(ctx)
		&& WizardHelper.isC2DMsupportedOnServer(ctx)
		&& !regiId.equals("") && WizardHelper.isC2DMInfoUpdated(ctx);
	}


	public static boolean transcriptionsEnabled(Context ctx) {

		return ctx.getResources().getBoolean(R.bool.allow_transcriptions);

	}

	public static boolean isServerTranscriptionSupported(Context ctx) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean serverSupportedTranscription =  preferences.getBoolean("serverTranscriptionsSupported", false);

		return serverSupportedTranscription;
	}

	public static boolean isServerTranscriptionEnabled(Context ctx) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean serverTranscriptionsEnabled =  preferences.getBoolean("serverTranscriptionsEnabled", false);

		return serverTranscriptionsEnabled;
	}

	public static boolean shouldShowTranscription(Context ctx) {

		// Either server flag is enough, but the allow_transcriptions resource must also be true.
		// For example, supported=false, enabled=true and resource=true gives true, while
		// resource=false always gives false.
		boolean showServerTranscriptions = ((isServerTranscriptionSupported(ctx)
									   || isServerTranscriptionEnabled(ctx))
									   && (transcriptionsEnabled(ctx)));

		return showServerTranscriptions;
	}


	public static GoogleAnalyticsTracker getGoogleAnalyticsTracker(Context ctx)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		String dispatchTime = preferences.getString(PreferenceNames.DispatchTime, "10");

		// The parse runs before the integration flag is checked, so a stored DispatchTime that is
		// not an integer throws NumberFormatException even when analytics is disabled.
		int val = Integer.parseInt(dispatchTime);

		if (!ctx.getResources().getBoolean(R.bool.enable_google_analytics_integration))
		{
			return null;
		}
		else
		{
			// The tracker and its session are created only on the first call while integration is
			// enabled. Later calls return the same instance and do not apply a changed dispatch
			// period.
			if (mGATracker == null)
			{
				mGATracker = GoogleAnalyticsTracker.getInstance();
				mGATracker.startNewSession(ANALYTICS_UID, 90, ctx);
				mGATracker.setDispatchPeriod(val);
			}
			return mGATracker;
		}

	}

    public static final String WELCOME_MESSAGE_ID = "1232123";

    public static final String WELCOME_FILE_EXTENSION = ".wav";



}
