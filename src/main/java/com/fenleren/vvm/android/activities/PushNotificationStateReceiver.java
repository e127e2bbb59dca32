/*
 * Keeps a TextView in step with the push notification state and with a user preference that shows
 * or hides it. startTracking registers this object as a broadcast receiver for the state action
 * and as a shared-preference listener. It then applies the current sticky broadcast, if any, and
 * the stored preference value at once. stopTracking undoes both registrations, so the two calls
 * must be paired on the same context. Each state intent is mapped to a label and a text color, and
 * the preference switches the view between visible and gone.
 */
package com.fenleren.vvm.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.services.PushNotificationStateBroadcaster;
import com.fenleren.vvm.android.services.push.PushNotificationThread;

/**
 * A helper class to show current push notification state within the TextView.
 */
public class PushNotificationStateReceiver extends BroadcastReceiver
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final Context m_context;
    private final TextView m_pushStatusView;

    public PushNotificationStateReceiver(Context ctx, TextView pushStatusView) {
        m_context = ctx;
        m_pushStatusView = pushStatusView;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to other keys are ignored. A missing preference reads as false, so the view
        // stays hidden unless the user turned it on.
        if (PreferenceNames.ShowPushNotificationStatus.equals(key)) {
            boolean show = sharedPreferences.getBoolean(PreferenceNames.ShowPushNotificationStatus, false);
            if (show) {
                m_pushStatusView.setVisibility(View.VISIBLE);
            } else {
                m_pushStatusView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String PUSH_NOTIFICATION_STATE_ACTION = PushNotificationStateBroadcaster.PUSH_NOTIFICATION_STATE_ACTION;
        String PUSH_NOTIFICATION_STATE_STATE = "state";
        String PUSH_NOTIFICATION_STATE_DISABLED = "DISABLED";
        String PUSH_NOTIFICATION_STATE_ERROR = "error";
        // Both extras may be null. A null error shows as the word null inside the parentheses of
        // the Error label.
        String stateVal = intent.getStringExtra(PUSH_NOTIFICATION_STATE_STATE);
        String errorVal = intent.getStringExtra(PUSH_NOTIFICATION_STATE_ERROR);

        // Intents with any other action leave the view as it is.
        if (PUSH_NOTIFICATION_STATE_ACTION.equals(intent.getAction())) {
            int color = Color.LTGRAY;
            String status = "Disabled";
            // A null state or the literal DISABLED keeps the light gray Disabled label, so the
            // enum is parsed only for other values.
            if (stateVal != null && !stateVal.equals(PUSH_NOTIFICATION_STATE_DISABLED)) {
                try {
                    // valueOf throws IllegalArgumentException for a name that matches no constant.
                    // That case is caught below, so a value such as "FOO" is shown in red as "FOO"
                    // (unknown state).
                    PushNotificationThread.PushNotificationState state = PushNotificationThread.PushNotificationState.valueOf(stateVal);
                    switch (state) {
                    case CANCELLING:
                        status = "Cancelling";
                        color = Color.YELLOW;
                        break;
                    case ERROR:
                        status = "Error " + "(" + errorVal + ")";
                        color = Color.RED;
                        break;
                    case IDLE:
                        status = "Idle";
                        color = Color.YELLOW;
                        break;
                    case PROCESSING_NOTIFICATION:
                        status = "Processing Notification";
                        color = Color.GREEN;
                        break;
                    case SUBSCRIBING:
                        status = "Subscribing";
                        color = Color.YELLOW;
                        break;
                    case WAITING_FOR_CONNECTIVITY:
                        color = Color.YELLOW;
                        status = "Waiting for Connectivity";
                        break;
                    case WAITING_FOR_NOTIFICATION:
                        color = Color.GREEN;
                        status = "Waiting for Notification";
                        break;
                    // Used for any enum constant not listed above.
                    default:
                        status = "Disabled";
                        break;
                    }
                } catch (IllegalArgumentException ex) {
                    status = "\"" + stateVal + "\"" + " " + "(unknown state)";
                    color = Color.RED;
                }
            }
            m_pushStatusView.setText("Push: " + status);
            m_pushStatusView.setTextColor(color);
        }
    }

    public void startTracking() {
        String PUSH_NOTIFICATION_STATE_ACTION = PushNotificationStateBroadcaster.PUSH_NOTIFICATION_STATE_ACTION;
        IntentFilter filter = new IntentFilter(PUSH_NOTIFICATION_STATE_ACTION);
        // registerReceiver returns the last sticky broadcast that matches the filter, or null if
        // there is none. Passing it to onReceive shows the current state without waiting for the
        // next change.
        Intent intent = m_context.registerReceiver(this, filter);
        if (intent != null) {
            onReceive(m_context, intent);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Registering a listener does not report the value already stored, so it is called by hand
        // to apply the current visibility at once.
        onSharedPreferenceChanged(prefs, PreferenceNames.ShowPushNotificationStatus);
    }

    public void stopTracking() {
        // unregisterReceiver throws IllegalArgumentException if startTracking was never called on
        // this object.
        m_context.unregisterReceiver(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }
}
