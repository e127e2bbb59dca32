/*
 * Central names for the keys used with shared preferences. The first group is literal strings. The
 * rest are read from string resources through VvmApplication.getResourceString. Other classes read
 * and write preferences through these names, for example PlatformSdk8.getDeviceId and
 * SoapOperationFactoryHelper.create, so the same key text is used everywhere.
 */
package com.fenleren.vvm.android.misc;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.VvmApplication;

public class PreferenceNames {
	
	/**
	 * Literal static final Strings are compile-time constants, so the compiler copies their text
	 * into each caller. Reading one does not initialize this class or run the resource lookups
	 * below.
	 */
	public static final String LastNotificationTotalUnread = "lastNotificationTotalUnread";
	public static final String PasswordChangeDoneInWizard = "passwordChangeDoneInWizard";
	/**
	 * The stored key text is spelled differently from the field name. Values already saved on
	 * devices live under that exact text, so changing it would leave them unread.
	 */
	public static final String ServerGreetingMgmtSupported = "serverGreetingMgmgtSupported";
	public static final String ServerPasswordMgmtSupported = "serverPasswordMgmgtSupported";
	public static final String ServerTranscriptionsEnabled = "serverTranscriptionsEnabled";
	public static final String ServerTranscriptionsSupported = "serverTranscriptionsSupported";
	public static final String C2DMAccountId = "C2DMAccountId";
	/**
	 * The stored text "registrationId" carries no prefix, unlike the other keys in this group.
	 */
	public static final String C2DMRegistrationId = "registrationId";
	public static final String C2DMInfoUpdated = "C2DMInfoupdated";
	public static final String ServerPushNotificationSupported = "serverPushNotificationSupported";
	public static final String ServerPushNotificationAddress = "serverPushNotificationAddress";
	public static final String ServerPushNotificationToken = "serverPushNotificationToken";	
	public static final String ServerSupportC2DM = "serverSupportedC2DM";
	public static final String InitialConfigDone = "initialConfigurationDone";
	/**
	 * Written by PlatformSdk8.getDeviceId when it has to generate a random UUID, and read back on
	 * later calls.
	 */
	public static final String CustomDeviceId = "customDeviceId";
	public static final String WelcomeMessageAdded = "welcomeMessageAdded";
	public static final String LastSyncTime = "lastSyncTime";
	/**
	 * The key text differs from the field name. Callers go by the field, but stored data goes by
	 * the text.
	 */
	public static final String SyncBlocked = "blockSyncCounter";
	public static final String IsSalesforceLoggedIn = "isSalesforceLoggedIn";
	public static final String NeedResync = "needResync";
	public static final String SpeakerButtonState = "speakerButtonState";
	public static final String LastErrorShortMessage = "lastErrorShortMessage";
	/**
	 * The stored key omits the word "File" that appears in the field name.
	 */
	public static final String LastErrorExceptionFileRevision = "lastErrorExceptionRevision";
	public static final String TrustAllCertificate = "TrustAllCertificate";
	public static final String DemoExited = "DemoExited";
	/**
	 * SharedPreferences keys are case-sensitive, so "Democlicked" and "DemoClicked" would be two
	 * different entries.
	 */
	public static final String DemoClicked = "Democlicked";

	/**
	 * These keys are resolved once, when the class is first initialized. The first access to any
	 * resource-backed field runs every getResourceString call in this class.
	 */
	public static final String GeneralCategory = VvmApplication.getResourceString(R.string.preferences_general_category_key);
	public static final String ServerCategory = VvmApplication.getResourceString(R.string.preferences_server_category_key);
	public static final String LoginCategory = VvmApplication.getResourceString(R.string.preferences_login_category_key);
	public static final String PasswordMgmtCategory = VvmApplication.getResourceString(R.string.preferences_password_mgmt_category_key);
	public static final String SyncCategory = VvmApplication.getResourceString(R.string.preferences_sync_category_key);
	public static final String MiscCategory = VvmApplication.getResourceString(R.string.preferences_misc_category_key);
	public static final String TroubleshootingCategory = VvmApplication.getResourceString(R.string.preferences_troubleshooting_category_key);
	public static final String TestCategory = VvmApplication.getResourceString(R.string.preferences_test_category_key);
	
	/**
	 * SoapOperationFactoryHelper.create reads Pdn, Pin, Organization, ServerEndpoint and UseGzip
	 * to build its credentials and endpoint.
	 */
	public static final String Pdn = VvmApplication.getResourceString(R.string.preferences_pdn_key);
	public static final String Pin = VvmApplication.getResourceString(R.string.preferences_pin_key);
	public static final String Organization = VvmApplication.getResourceString(R.string.preferences_organization_key);
	public static final String ServerEndpoint = VvmApplication.getResourceString(R.string.preferences_endpoint_key);
	public static final String UseTrainingServer = VvmApplication.getResourceString(R.string.preferences_use_training_server_key);
	public static final String UseGzip = VvmApplication.getResourceString(R.string.preferences_use_gzip_key);
	public static final String SyncFrequency = VvmApplication.getResourceString(R.string.preferences_sync_frequency_key);
	public static final String BackgroundSync = VvmApplication.getResourceString(R.string.preferences_background_sync_key);
	
	/**
	 * Because these keys come from string resources, they stay in step with anything else that
	 * refers to the same resource names.
	 */
	public static final String LogEnabled = VvmApplication.getResourceString(R.string.preferences_log_enabled_key);
	public static final String LogLevel = VvmApplication.getResourceString(R.string.preferences_log_level_key);
	public static final String LogSize = VvmApplication.getResourceString(R.string.preferences_log_size_key);
	
	public static final String sforceUsername = VvmApplication.getResourceString(R.string.preferences_username_key);
	public static final String sforcePassword = VvmApplication.getResourceString(R.string.preferences_password_key);
	public static final String sforceToken = VvmApplication.getResourceString(R.string.preferences_securitytoken_key);
	public static final String sforceIncludeAudio = VvmApplication.getResourceString(R.string.preferences_includeaudio_key);
	
	public static final String EnableSalesForceIntegration = VvmApplication.getResourceString(R.string.preferences_enabled_key);
	
	public static final String EnableBriaIntegration = VvmApplication.getResourceString(R.string.preferences_bria_enable_key);
	public static final String AlwaysUseBria = VvmApplication.getResourceString(R.string.preferences_bria_enable_always_key);
	public static final String BriaAccountNumber = VvmApplication.getResourceString(R.string.preferences_bria_account_key);
	public static final String BriaDisplayName = VvmApplication.getResourceString(R.string.preferences_bria_display_name_key);
	
	public static final String AutoplayEnabled = VvmApplication.getResourceString(R.string.preferences_autoplay_key);
	
	public static final String AskBeforeDelete = VvmApplication.getResourceString(R.string.preferences_askbeforedeleting_key);
	public static final String DispatchTime = VvmApplication.getResourceString(R.string.preferences_google_analytics_time_key);
	public static final String ShowPushNotificationStatus = VvmApplication.getResourceString(R.string.preferences_show_push_notification_status_key);

}
