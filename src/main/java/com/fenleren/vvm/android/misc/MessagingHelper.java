/*
 * Builds a new SOAP messaging service from the mailbox settings in the default shared preferences:
 * organization, pdn and pin form the credentials, and the stored endpoint and gzip flag configure
 * the service. Missing strings default to empty and gzip defaults to on. Nothing is validated or
 * cached, so each call reads the current preferences.
 */
package com.fenleren.vvm.android.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenleren.vvm.android.entities.MailboxCredentials;
import com.fenleren.vvm.android.services.web.MessagingService;
import com.fenleren.vvm.android.services.web.SoapMessagingService;

public class MessagingHelper {

	public static MessagingService getMessagingService(Context ctx) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String orgId = prefs.getString(PreferenceNames.Organization, "");
		String pdn = prefs.getString(PreferenceNames.Pdn, "");
		String pin = prefs.getString(PreferenceNames.Pin, "");
		String url = prefs.getString(PreferenceNames.ServerEndpoint, "");
        boolean useGzip = prefs.getBoolean(PreferenceNames.UseGzip, true);

        MailboxCredentials credentials = new MailboxCredentials(
        	orgId, pdn, pin
        );

        MessagingService service = new SoapMessagingService(url, useGzip);
        service.setCredentials(credentials);
        return service;
	}
}
