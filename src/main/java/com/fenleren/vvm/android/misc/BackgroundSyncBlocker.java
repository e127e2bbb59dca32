/*
 * Keeps a persistent count of outstanding requests to block background message sync, stored in the
 * default shared preferences so it outlives the process. Each block adds one, each unblock removes
 * one but never goes below zero, and sync counts as blocked while the count is above zero. Calls
 * are meant to be paired: two blocks need two unblocks before isSyncBlocked returns false. The
 * three methods synchronize on the class, so their read-modify-write steps do not interleave
 * within one process.
 */
package com.fenleren.vvm.android.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;

public abstract class BackgroundSyncBlocker {

    private static final String TAG = Tags.getTag(BackgroundSyncBlocker.class);

    private BackgroundSyncBlocker() {

    }

    public static synchronized void blockMessageSync(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        int blockSyncCounter = preferences.getInt("blockSyncCounter", 0);
        final int oldBlockSyncCounter = blockSyncCounter;

        final int newBlockSyncCounter = ++blockSyncCounter;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("blockSyncCounter", newBlockSyncCounter);
        editor.commit();

        Log.i(TAG, String.format("Blocking background sync: counter %d -> %d",
                oldBlockSyncCounter, newBlockSyncCounter));
    }

    public static synchronized void unblockMessageSync(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        int blockSyncCounter = preferences.getInt("blockSyncCounter", 0);
        final int oldBlockSyncCounter = blockSyncCounter;

        // Clamping stops a surplus unblock from leaving a negative count that would cancel a later
        // block; e.g. 0 stays 0 instead of becoming -1.
        if(--blockSyncCounter < 0) {
            blockSyncCounter = 0;
        }
        final int newBlockSyncCounter = blockSyncCounter;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("blockSyncCounter", blockSyncCounter);
        editor.commit();

        Log.i(TAG, String.format("Unblocking background sync: counter %d -> %d",
                    oldBlockSyncCounter, newBlockSyncCounter));

    }

    public static synchronized boolean isSyncBlocked(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        return preferences.getInt("blockSyncCounter", 0) > 0;
    }
}
