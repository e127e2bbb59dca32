/*
 * Stand-in for the tracker of the legacy Google Analytics SDK for Android, an outside library that
 * no package registry serves. Written from the app's calls, not from the SDK's code.
 *
 * It sends nothing anywhere: it logs the sessions and events it is given and keeps the events in
 * memory, where getTrackedEvents() reads them. The dispatch period is only logged.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records usage events for an analytics account. There is one tracker per process.
 */
public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> events = new ArrayList<String>();

    /** The account of the running session, or null */
    private String accountId = null;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a session for the account.
     */
    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        Log.i(TAG, "session started for " + accountId + ", dispatch period " + dispatchPeriod + " s");
    }

    public void setDispatchPeriod(int dispatchPeriod) {
        Log.d(TAG, "dispatch period " + dispatchPeriod + " s");
    }

    /**
     * Records an event, kept as "category|action|label|value".
     */
    public synchronized void trackEvent(String category, String action, String label, int value) {
        String event = category + "|" + action + "|" + label + "|" + value;
        if (accountId == null) {
            Log.w(TAG, "event without a session: " + event);
        } else {
            Log.i(TAG, "event for " + accountId + ": " + event);
        }
        events.add(event);
    }

    public synchronized void stopSession() {
        Log.i(TAG, "session stopped for " + accountId);
        accountId = null;
    }

    /**
     * The events tracked so far, oldest first (a stand-in method for tests).
     */
    public static List<String> getTrackedEvents() {
        synchronized (INSTANCE) {
            return Collections.unmodifiableList(new ArrayList<String>(INSTANCE.events));
        }
    }
}
