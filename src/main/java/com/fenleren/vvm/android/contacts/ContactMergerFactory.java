/*
 * Hands out one process-wide ContactMerger, built on the first call and reused afterwards; the
 * Eclair-and-later implementation serves SDK 5 and up, the older one everything below.
 */
package com.fenleren.vvm.android.contacts;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.misc.Platform;

public final class ContactMergerFactory {
    
    private final static String TAG = Tags.getTag(ContactMergerFactory.class);
    
    
    private  static volatile ContactMerger merger = null;
    private ContactMergerFactory() {}
    
    public static ContactMerger getContactMerger(Context context) {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second null test stops two racing first calls from each building a merger.
        if (null == merger) {
            synchronized (ContactMergerFactory.class) {
                if (null == merger) {
                    if (Platform.getPlatformSdkVersion() >= Build.VERSION_CODES.ECLAIR) {
                        Log.i(TAG, "creating a v5+ implementation");
                        merger = new ContactMergerSdk5();
                    }
                    else {
                        Log.i(TAG, "creating a v4 implementation");
                        merger = new ContactMergerSdk4();
                    }
                }
            }
        }
        return merger;
    }
}
