/*
 * Argument checks that throw IllegalArgumentException with a readable message so bad input fails
 * fast.
 */
package com.fenleren.android.common.utils;

import android.util.Log;

public final class Preconditions
{
    private static final String TAG = Tags.getTag(Preconditions.class);

    /**
     * msg is a String.format pattern filled from args, and it is formatted only when the condition
     * is false.
     */
    public static void check(boolean condition, String msg, Object... args)
    {
        if (!condition) {
            throw new IllegalArgumentException(safeFormat(msg, args));
        }
    }
    
    public static void checkHasValue(String value, String name)
    {
        if ( value == null || value.length() == 0 ) {
            name = name == null ? "" : name;
            throw new IllegalArgumentException("String argument \"" + name + "\" may not be null or empty.");
        }
    }
    
    public static void checkNotNull(Object value, String name)
    {
        if (value == null) {
            name = name == null ? "argument" : name;
            throw new IllegalArgumentException(name + " may not be null");
        }
    }

    /**
     * A formatting error such as a mismatched specifier is logged and the unformatted pattern is
     * returned, so a bad message does not replace the intended exception.
     */
    private static String safeFormat(String value, Object... params)
    {
        String msg = null;
        try {
            msg = String.format(value, params);
        }
        catch (Throwable t) {
            msg = value;
            Log.w(TAG, "Failed to format the string: " + t);
        }
        return msg;
    }
}
