/*
 * Offers to record a custom greeting and a name announcement, then applies the user's choice to
 * the greetings web service. Two intent extras say whether each one already exists, and that
 * choice picks the button labels. Both buttons open DownloadGreetingActivity for a result.
 * onActivityResult updates the matching flag and, when asked, makes the greeting active: custom
 * greetings go through SetActiveGreetingAsyncTask and the name announcement through a plain
 * thread. Next goes to the call forwarding page or completes the wizard, and Back and Prev follow
 * the "initialConfigurationDone" preference.
 */
package com.fenleren.vvm.android.activities.wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.greetings.GreetingsService;
import com.fenleren.android.webservices.greetings.GreetingsSpec;
import com.fenleren.android.webservices.greetings.entities.GreetingSetting;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.DownloadGreetingActivity;
import com.fenleren.vvm.android.misc.GreetingsHelper;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;

import java.util.LinkedList;
import java.util.List;

public class WizardGreetingsActivity extends BaseWizardActivity
{
    private final static String TAG = Tags.getTag(WizardGreetingsActivity.class);
	/**
	 * Read in onCreate, defaulting to false when the caller omits them.
	 */
	public final static String EXTRA_HAS_CUSTOM_GREETING = "hasCustomGreeting";
	public final static String EXTRA_HAS_NAME_ANNOUNCEMENT = "hasNameAnnouncement";    
	
	/**
	 * Both buttons share this request code; the type extra in the result tells them apart.
	 */
	protected  final static int REQUEST_CHANGE_GREETING = 2;
	
    private boolean m_hasCustomGreeting = false;
    
    private boolean m_hasNameAnnouncement = false;
	
    Button m_customGreetingButton, m_nameAnnouncementButton;
    
    /**
     * Kept so that a new request or onDestroy can cancel the one in flight.
     */
    private SetActiveGreetingAsyncTask m_setActiveGreetingAsyncTask;
    
    
	@Override
	protected View onCreateWizardContentView()
	{
        View content = LayoutInflater.from(this).inflate(R.layout.wizard_greetings, null);
        return content;
	}
	
	@Override
	protected ViewContainerType getViewContainerType()
	{
		return ViewContainerType.SCROLLVIEW;
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // change title text
        setTitleText(R.string.wizard_greetings_title);

        m_customGreetingButton = (Button) findViewById(R.id.custom_greeting);
        m_nameAnnouncementButton = (Button) findViewById(R.id.name_announcement);

        //get intent
        Intent intent = getIntent();
        m_hasCustomGreeting = intent.getBooleanExtra(EXTRA_HAS_CUSTOM_GREETING, false);
        m_hasNameAnnouncement = intent.getBooleanExtra(EXTRA_HAS_NAME_ANNOUNCEMENT, false);
        
        onUpdateButtonLabels();
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean initialConfigurationDone = prefs.getBoolean("initialConfigurationDone", false);
        
        if (initialConfigurationDone)
            setPrevVisibility(View.VISIBLE);
        else
            setPrevVisibility(View.GONE);

    }

    /**
     * Each button shows the "_re" label variant when its greeting already exists. This runs from
     * onCreate and again after each handled result.
     */
    protected void onUpdateButtonLabels()
    {
		int id = R.string.wizard_greetings_change_greeting_btn;
		if (m_hasCustomGreeting){
			 id = R.string.wizard_greetings_change_greeting_btn_re;			
		}
		m_customGreetingButton.setText(id);
		
		id = R.string.wizard_greetings_change_name_announcement_btn;
		if (m_hasNameAnnouncement){
			id = R.string.wizard_greetings_change_name_announcement_btn_re;
		}
		m_nameAnnouncementButton.setText(id);
    }
    
	/**
	 * Passes the current existence flag under "greetingExists" so the download screen knows
	 * whether a greeting is being replaced.
	 */
	public void onChangeCustomGreetingClicked(View v)
	{
		Intent intent = new Intent(this, DownloadGreetingActivity.class);
		intent.putExtra(DownloadGreetingActivity.EXTRA_GREETING_TYPE, GreetingsHelper.GREETING_TYPE_CUSTOM);
		intent.putExtra("greetingExists", m_hasCustomGreeting);
		startActivityForResult(intent, REQUEST_CHANGE_GREETING);
	}

	public void onChangeNameAnnouncementClicked(View v)
	{
		Intent intent = new Intent(this, DownloadGreetingActivity.class);
		intent.putExtra(DownloadGreetingActivity.EXTRA_GREETING_TYPE, GreetingsHelper.GREETING_TYPE_NAME_ANNOUNCEMENT);
		intent.putExtra("greetingExists", m_hasNameAnnouncement);
		startActivityForResult(intent, REQUEST_CHANGE_GREETING);
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes are passed to the base class unchanged.
		if (requestCode == REQUEST_CHANGE_GREETING){
			// A result without the type extra, including a null intent, is ignored and the labels
			// are not refreshed.
			if (data!=null && data.hasExtra(GreetingsHelper.EXTRA_GREETING_TYPE))
			{
				// A type matching neither case leaves both flags as they were but still refreshes
				// the labels.
				int greetingTypeUploaded = data.getIntExtra(GreetingsHelper.EXTRA_GREETING_TYPE, 0);
				boolean greetingTypeExists = data.getBooleanExtra(GreetingsHelper.EXTRA_GREETING_TYPE_EXISTS, false);
				// When true, the uploaded greeting should also be made the active one.
				boolean setGreeting = data.getBooleanExtra("setGreeting", false);
				
				switch (greetingTypeUploaded)
				{
				case GreetingsHelper.GREETING_TYPE_CUSTOM:
					m_hasCustomGreeting = greetingTypeExists;
					if (setGreeting){
						setActiveGreeting(GreetingsHelper.GREETING_TYPE_CUSTOM);
					}
					break;
				case GreetingsHelper.GREETING_TYPE_NAME_ANNOUNCEMENT:
					m_hasNameAnnouncement = greetingTypeExists;
					if (setGreeting){
						// Set on a thread of its own, off the UI thread. A failure there is only
						// logged; the button label is still updated from greetingTypeExists.
						final GreetingsService greetingsService = GreetingsHelper.getGreetingsService(this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									greetingsService.setGreetingSettings(GreetingsSpec.GreetingSettingType.NAME_ANNOUNCEMENT_USECUSTOM, true);
								} catch (Exception e) {
									Log.d(TAG, "failed to set flag for name anouncement");
								}
							}
						}).start();
					}					
					break;
				}
				
				//update user interface
				onUpdateButtonLabels();
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onDestroy()
    {
        // Cancelling with interruption keeps a pending settings update from running on after the
        // activity is gone.
        cancelSetActiveGreeting();
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed()
    {
        // If we are still configuring, do not allow going back
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean configured = prefs.getBoolean("initialConfigurationDone",
                false);
        if (configured)
        {
            super.onBackPressed();
        }
    }   

	/**
	 * Uses the same call forwarding or completion branch as the password page when no greeting
	 * page is needed.
	 */
	@Override
	protected void onNextClicked()
	{
    	//check if call forwarding is enabled
    	if (WizardHelper.isCallForwardingEnabled(this)){
    		//Call forwarding enabled. Start call forwarding page
        	Intent intent = new Intent(this, CallForwardingInfoActivity.class);
        	intent.putExtra("configure_activity", true);
    		startNextActivity(intent);
    	}
    	else{
			//no need for call forwarding page.
			WizardHelper.initialConfigDone(this);
        	//finish activity
        	markWizardCompleted();
    	}		
	}

    protected void setActiveGreeting(int greetingType)
    {
        startSetActiveGreeting(greetingType);
    }    

    protected void startSetActiveGreeting(int greetingType)
    {
        // Only one task runs at a time; an earlier one is cancelled and may be interrupted.
        cancelSetActiveGreeting();
        m_setActiveGreetingAsyncTask = new SetActiveGreetingAsyncTask(greetingType);
        m_setActiveGreetingAsyncTask.execute();
    }

    protected void cancelSetActiveGreeting()
    {
        if (m_setActiveGreetingAsyncTask != null)
            m_setActiveGreetingAsyncTask.cancel(true);
    }

    /**
     * The result is the exception thrown while applying settings, or null when all succeeded.
     */
    class SetActiveGreetingAsyncTask extends AsyncTask<Object, Object, Throwable>
    {
    	private final int m_greetingType;

		public SetActiveGreetingAsyncTask(int greetingType){
			m_greetingType = greetingType;
		}    	
        
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Throwable doInBackground(Object... objs)
        {
            try
            {
            	// All three settings are always sent, in a fixed order. CUSTOM gives (false, true,
            	// false), EXTENDED_ABSENCE gives (true, false, true), and SYSTEM_DEFAULT gives all
            	// false. Any other type also leaves all three false.
            	List<GreetingSetting> pendings = new LinkedList<GreetingSetting>();
            	boolean extendedAbsenceOn = false;
            	boolean useCustomAllCallGreeting = false;
            	boolean useCustomExtendedAbsenceGreeting = false;
            	switch(m_greetingType){
            	case GreetingsHelper.GREETING_TYPE_SYSTEM_DEFAULT: //System greeting
            		extendedAbsenceOn = false;
            		useCustomAllCallGreeting = false;
            		useCustomExtendedAbsenceGreeting = false;
            		break;
            	case GreetingsHelper.GREETING_TYPE_CUSTOM: //User greeting
            		extendedAbsenceOn = false;
            		useCustomAllCallGreeting = true;
            		useCustomExtendedAbsenceGreeting = false;
            		break;
            	case GreetingsHelper.GREETING_TYPE_EXTENDED_ABSENCE: //User extended absence greeting
            		extendedAbsenceOn = true;
            		useCustomAllCallGreeting = false;
            		useCustomExtendedAbsenceGreeting = true;
            		break;
            	}
        		//processing
            	pendings.add(new GreetingSetting(GreetingsSpec.GreetingSettingType.EXTENDED_ABSENCE_ON, extendedAbsenceOn));
            	pendings.add(new GreetingSetting(GreetingsSpec.GreetingSettingType.ALL_CALL_GREETING_USECUSTOM, useCustomAllCallGreeting));
            	pendings.add(new GreetingSetting(GreetingsSpec.GreetingSettingType.EXTENDED_ABSENCE_GREETING_USECUSTOM, useCustomExtendedAbsenceGreeting));	
            	
                GreetingsService greetingsService = GreetingsHelper.getGreetingsService(WizardGreetingsActivity.this);
                // Settings are sent one by one, so an exception stops the rest while earlier ones
                // stay applied; it is then caught and returned.
                for (final GreetingSetting s : pendings)
                {
                    greetingsService.setGreetingSettings(s.getType(), s.isEnabled());
                }
                // Google Analytics
                if (WizardHelper.getGoogleAnalyticsTracker(WizardGreetingsActivity.this)!=null){
	                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WizardGreetingsActivity.this);
	                WizardHelper.getGoogleAnalyticsTracker(WizardGreetingsActivity.this).trackEvent(
	                 		"Setting Related Event", 
	                 		getString(R.string.user_set_greetings),
	                 		prefs.getString(PreferenceNames.Pdn,""), 0);
                }
            }
            catch (Exception ex)
            {
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Throwable result)
        {
        }

        @Override
        protected void onCancelled()
        {
        }
    }
}
