/*
 * Keeps the single Application instance in a static field so that static getters can supply the
 * application context, the troubleshooting manager and the message content manager where no
 * activity is at hand. Startup clears the cache directory, applies preference defaults, unblocks
 * message sync, notifies the troubleshooting manager and creates the message manager. Termination
 * notifies the manager and clears the cache again.
 */
package com.fenleren.vvm.android.application;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.fenleren.android.common.utils.Paths;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.misc.BackgroundSyncBlocker;
import com.fenleren.vvm.android.misc.TroubleshootingManager;
import com.fenleren.vvm.android.services.MessageContentManager;

/**
 * The application singleton.
 */
public class VvmApplication extends Application {
	
	private static VvmApplication       s_instance;
	
	private TroubleshootingManager      m_troubleshootingManager = new TroubleshootingManager();
	private MessageContentManager       m_msgManager = null;

	public VvmApplication() {
		// Set in the constructor, so the static getters work as soon as the framework has built
		// the application, before onCreate runs.
		s_instance = this;
	}
	
	/**
	 * Returns application context. Used when a context is required but the activity is not
	 * available.
	 */
	public static Context getContext() {
		return s_instance;
	}
	
    public static TroubleshootingManager getTroubleshootingManager() {
        return s_instance.m_troubleshootingManager;
    }
	
    public static MessageContentManager getMessageContentManager() {
        // Null until onCreate has created the manager.
        return s_instance.m_msgManager;
    }
	
    public static String getResourceString(int id) {
    	return getContext().getString(id);
    }

    @Override
	public void onCreate() {
		super.onCreate();

	    Paths.clearAppCacheDir(this);
		// With false, defaults are applied only if they have never been applied before, and
		// existing values are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		BackgroundSyncBlocker.unblockMessageSync(this);
		
		m_troubleshootingManager.onCreateApplication();
        m_msgManager = MessageContentManager.create( this );
	}
    
    @Override
	public void onTerminate() {
        m_troubleshootingManager.onTerminateApplication();

    	Paths.clearAppCacheDir(this);
    	super.onTerminate();
	}
}
