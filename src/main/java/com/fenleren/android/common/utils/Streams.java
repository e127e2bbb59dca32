package com.fenleren.android.common.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public final class Streams
{
    private static final String TAG = Tags.getTag(Streams.class);

    /**
     * Closes the stream and only logs a failure. A null stream, one that was never opened, is
     * skipped.
     */
    public static void closeQuietly(Closeable stream)
    {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        }
        catch (IOException e) {
            Log.w(TAG, "Failed to close stream.", e);
        }
    }
}
