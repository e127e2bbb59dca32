/*
 * Builds a SoapOperationFactory from the server and login settings saved in default shared
 * preferences. Missing string settings default to empty strings and gzip defaults to on. A
 * non-null pinOverride replaces the stored PIN for this factory only and is not saved.
 */
package com.fenleren.vvm.android.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fenleren.android.webservices.core.entities.WebServiceCredentials;
import com.fenleren.android.webservices.core.soap.SoapOperationFactory;

public class SoapOperationFactoryHelper {
	
	public static SoapOperationFactory create(Context context, String namespace, String pinOverride) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		String organization = preferences.getString(PreferenceNames.Organization, "");
		String pdn = preferences.getString(PreferenceNames.Pdn, "");
		// Only null falls back to the stored PIN, so an empty override is used as given.
		String pin = pinOverride != null ? pinOverride : preferences.getString(PreferenceNames.Pin, "");
		String serverEndpoint = preferences.getString(PreferenceNames.ServerEndpoint, "");
		boolean useGzip = preferences.getBoolean(PreferenceNames.UseGzip, true); 
		
		WebServiceCredentials credentials = new WebServiceCredentials(namespace, organization, pdn, pin);
		// An unset endpoint gives Uri.parse(""), an empty URI, rather than an exception here.
		return new SoapOperationFactory(context, Uri.parse(serverEndpoint), credentials, useGzip);
		
	}
	
	public static SoapOperationFactory create(Context context, String namespace) {
		// Passing null for the override makes create use the stored PIN.
		return create(context, namespace, null);
	}
	
}
