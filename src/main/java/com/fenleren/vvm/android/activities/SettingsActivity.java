package com.fenleren.vvm.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.test.ManagePreferencesActivity;
import com.fenleren.vvm.android.activities.wizard.CallForwardingInfoActivity;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.application.VvmConfiguration;
import com.fenleren.vvm.android.contacts.ContactMerger;
import com.fenleren.vvm.android.contacts.ContactMergerFactory;
import com.fenleren.vvm.android.misc.BackgroundSyncBlocker;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.TroubleshootingManager;
import com.fenleren.vvm.android.misc.WizardHelper;
import com.fenleren.vvm.android.services.MessageContentManager;

/**
 * Application settings screen.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private MessageContentManager messageContentManager;
	private ContactMerger contact_merger;

	/**
	 * Each optional entry is either removed from its category or given the intent that opens its
	 * screen. Which one depends on resource flags, stored server capabilities and demo state.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		setTitle(R.string.app_name);

		// Sub-menu.
		Preference manageAccount = findPreference(getString(R.string.preferences_account_key));
		if (manageAccount != null)
		{
			manageAccount.setIntent(new Intent(this, AccountSettingsActivity.class));
		}

		// Sub-menu.
		Preference salesforce = findPreference(getString(R.string.preferences_salesforce_key));
		if (salesforce != null) {
			// Controlled by a build resource flag rather than a user setting; when false, the
			// entry is removed from the misc category.
			if (!getResources().getBoolean(R.bool.enable_salesForce_integration)){
				//remove the menu
				PreferenceGroup miscGroup = (PreferenceGroup) findPreference(PreferenceNames.MiscCategory);
				miscGroup.removePreference(salesforce);
			} else {
				salesforce.setIntent(new Intent(this, SalesforceActivity.class));

			}
		}

		// Sub-menu.
		Preference briaIntegration = findPreference(getString(R.string.preferences_bria_integration_key));
		if (briaIntegration != null) {
			if (!getResources().getBoolean(R.bool.enable_bria_integration)){
				//remove the menu
				PreferenceGroup miscGroup = (PreferenceGroup) findPreference(PreferenceNames.MiscCategory);
				miscGroup.removePreference(briaIntegration);
			} else {
				briaIntegration.setIntent(new Intent(this, BriaSettingsActivity.class));

			}
		}


		// Sub-menu.
		Preference callforward = findPreference(getString(R.string.preferences_callforwarding_key));

		// The call-forwarding entry stays only if both this check and isCallForwardVisible below
		// allow it; either one alone removes it.
		if(WizardHelper.isCallForwardingEnabled(this)){
			if (callforward != null)
			{
				Intent intent = new Intent(this, CallForwardingInfoActivity.class);
				callforward.setIntent(intent);
			}
		} else {
			PreferenceGroup generalGroup = (PreferenceGroup) findPreference(PreferenceNames.GeneralCategory);
			generalGroup.removePreference(callforward);
		}

		// initialize to MessageContentManager instance
		messageContentManager = VvmApplication.getMessageContentManager();
		// check the menu option is false or not.
		if (!messageContentManager.isCallForwardVisible) {

			//remove the menu option form the list
			PreferenceGroup generalGroup = (PreferenceGroup) findPreference(PreferenceNames.GeneralCategory);
			generalGroup.removePreference(callforward);

		} else {

			//create the contact sdk
			contact_merger = ContactMergerFactory.getContactMerger(this);

			// check contact is in the phone
			contact_merger.deleteContactIfExists(this);
			// add contact to the phone
			contact_merger.addNewContactsSdk(this);
			// This point is reached after the stored contact has been deleted and added again,
			// which happens on every opening of this screen while the entry is visible.
			Intent intent = new Intent(this, CallForwardingInfoActivity.class);
			callforward.setIntent(intent);

		}


		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Sub-menu.
		Preference manageGreetings = findPreference(getString(R.string.preferences_greetings_key));
		// Shown only when the stored server capability flag is true; if it was never written, the
		// default false removes the entry.
		if(settings.getBoolean("serverGreetingMgmgtSupported", false)){
			if (manageGreetings != null)
			{
				Intent intent = new Intent(this, GreetingSettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
				manageGreetings.setIntent(intent);
			}		
		} else {
			PreferenceGroup generalGroup = (PreferenceGroup) findPreference(PreferenceNames.GeneralCategory);
			generalGroup.removePreference(manageGreetings);
		}

		// With server push support, the whole sync category is taken off the screen.
		if(settings.getBoolean("serverPushNotificationSupported", false)) {
			// Remove sync menu
			Preference syncCategory = findPreference(PreferenceNames.SyncCategory);
			getPreferenceScreen().removePreference(syncCategory);
		}				

		Preference exitDemo = findPreference(getString(R.string.preferences_exit_demo_key));
		// Disabled by default; only the demo branch below enables it.
		if(exitDemo!=null)
			exitDemo.setEnabled(false);

		if(!getResources().getBoolean(R.bool.enable_exitdemo_integration)){
			PreferenceGroup generalGroup = (PreferenceGroup) findPreference(PreferenceNames.GeneralCategory);
			if(generalGroup !=null)
				generalGroup.removePreference(exitDemo);
		}
		else{
			if(getResources().getBoolean(R.bool.enable_demo_integration))
			{
				// In demo mode the screen is disabled, and the exit-demo entry is the one
				// preference enabled and given a click handler. Every other combination of these
				// flags removes the entry.
				if(settings.getBoolean("Democlicked",false))
				{	
					PreferenceScreen p = getPreferenceScreen();
					// Each entry is disabled rather than the screen, whose disabled state would also
					// disable Exit demo, one of its descendants.
					for (int i = 0; i < p.getPreferenceCount(); i++) {
						PreferenceGroup group = (PreferenceGroup) p.getPreference(i);
						for (int j = 0; j < group.getPreferenceCount(); j++)
							group.getPreference(j).setEnabled(false);
					}
					if(exitDemo!=null)
					{
						exitDemo.setEnabled(true);
						Preference exitDemoButton = findPreference(getString(R.string.preferences_exit_demo_key));
						exitDemoButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

							public boolean onPreferenceClick(Preference preference) {
								// exitDemo finishes the activity; the entry is removed only after
								// its flags have been committed.
								exitDemo();
								PreferenceGroup generalGroup = (PreferenceGroup) findPreference(PreferenceNames.GeneralCategory);
								if(generalGroup !=null)
									generalGroup.removePreference(exitDemo);
								return true;

							}
						});
					}
				}
				else
				{
					// Remove Exit Demo option 			
					PreferenceGroup generalGroup = (PreferenceGroup) findPreference(PreferenceNames.GeneralCategory);
					if(generalGroup !=null)
						generalGroup.removePreference(exitDemo);

				}
			}
			else
			{
				// Remove Exit Demo option 	
				PreferenceGroup generalGroup = (PreferenceGroup) findPreference(PreferenceNames.GeneralCategory);
				if(generalGroup !=null)
					generalGroup.removePreference(exitDemo);
			}
		}

		configureTestConsole();
	}

	/**
	 * Exits the demo mode and finishes the activity.
	 *
	 */
	private void exitDemo()
	{
		// Leaves demo mode by setting initialConfigurationDone false, DemoExited true and
		// Democlicked false, and forgets the demo server so that setup stores the real one. Each
		// value is committed synchronously before finish, so whatever runs next reads the new values.
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		settings.edit();

		SharedPreferences.Editor sp = settings.edit();
		sp.putBoolean("initialConfigurationDone", false);
		sp.remove(PreferenceNames.ServerEndpoint);
		sp.commit();

		sp = settings.edit();
		sp.putBoolean("DemoExited", true);
		sp.commit();

		sp = settings.edit();
		sp.putBoolean("Democlicked", false);
		sp.commit();

		//To finish the current activity
		setResult(RESULT_OK);
		finish();
	}

		/**
	 * Adds test features to preferences. If this features are not enabled,
	 * testing category is remove from prefrences screen.
	 */
		protected void configureTestConsole ()
		{
			// The test category is removed unless enabled; the bug-report and status entries below
			// are looked up either way.
			if (!VvmConfiguration.isTestConsoleEnabled())
		{
			PreferenceCategory testCategory = (PreferenceCategory)findPreference(PreferenceNames.TestCategory);
			getPreferenceScreen().removePreference(testCategory);
		}

		// Report a bug.
		String sendBugKey = getString(R.string.preferences_send_bug_key);
		Preference sendBugButton = findPreference(sendBugKey);
			sendBugButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick (Preference preference)
			{
				TroubleshootingManager troubleshooting = VvmApplication.getTroubleshootingManager();
				troubleshooting.reportBug(SettingsActivity.this);

				return true;
			}
		});

		// View status report.
		String viewStatusReportKey = getString(R.string.preferences_view_status_report_key);
			Preference viewStatusReportButton = findPreference(viewStatusReportKey);
		if (viewStatusReportButton != null)
		{
			viewStatusReportButton.setIntent(new Intent(this, ReportActivity.class));
		}

		// Dump full preference manager.
		String preferenceManagerKey = getString(R.string.preferences_view_all_key);
		Preference preferenceManagerButton = findPreference(preferenceManagerKey);
		if (preferenceManagerButton != null)
		{
			preferenceManagerButton.setIntent(new Intent(this, ManagePreferencesActivity.class));
		}
	}

		@Override
		protected void onResume ()
		{
			super.onResume();

		// Indicate user is inside settings activity.
			BackgroundSyncBlocker.blockMessageSync(this);

		// Register the listener whenever a key changes.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// Registered here and unregistered in onPause, so changes are tracked only while the
			// screen is visible; the sync block set just above is likewise lifted in onPause.
			sp.registerOnSharedPreferenceChangeListener(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String selectedServerEndpoint = prefs.getString(PreferenceNames.ServerEndpoint, "");

		PreferenceGroup testGroup = (PreferenceGroup)findPreference(PreferenceNames.TestCategory);
		if (testGroup != null)
		{
			ListPreference selector = (ListPreference)testGroup.findPreference(PreferenceNames.ServerEndpoint);
			if (selector != null)
			{
				// Aligns the endpoint selector with the stored value on each resume; an unset
				// value yields "".
				selector.setValue(selectedServerEndpoint);
			}
		}
	}

		@Override
		protected void onPause ()
		{
			super.onPause();

		// Indicates user has left settings activity.
			BackgroundSyncBlocker.unblockMessageSync(this);

		// Unregister listener when not visible, as no need to track any changes.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			sp.unregisterOnSharedPreferenceChangeListener(this);
		}

		public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key)
		{
		// If key is null or its respective preference is null then exits.
			if ((key == null) || (findPreference(key) == null))
			{
				return;
			}

		// Clear the resync flag.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = settings.edit();
			// Any change on this screen clears needResync, whichever key changed.
			editor.putBoolean("needResync", false);
			editor.commit();

		if (key.equals(this.getResources().getString(R.string.preferences_autoplay_key)))
			{	
			// Analytics event for the autoplay setting change.
				if(WizardHelper.getGoogleAnalyticsTracker(this) != null){
					// The tracker may be null. The event carries the stored Pdn value, or an empty
					// string when unset, with value 0.
					WizardHelper.getGoogleAnalyticsTracker(this).
					trackEvent("Setting Related Event",getString(R.string.autoplay_on_off), settings.getString(PreferenceNames.Pdn, ""), 0);
				}
			}
		else if (key.equals(this.getResources().getString(R.string.preferences_askbeforedeleting_key)))
			{	
			// Analytics event for the ask-before-deleting setting change.
				if(WizardHelper.getGoogleAnalyticsTracker(this) != null){
					WizardHelper.getGoogleAnalyticsTracker(this).
					trackEvent("Setting Related Event",getString(R.string.ask_before_delete), settings.getString(PreferenceNames.Pdn, ""), 0);
				}
			}
		}
	}
