/*
 * Builds log tags as the prefix, a dot and the class's simple name.
 */
package com.fenleren.android.common.utils;

public class Tags {

    /* Prefix for all log tags. */
    private static final String TAG_PREFIX = "ipr";

    public static String getTag(java.lang.Class<?> clazz)
    {
        return TAG_PREFIX + "." + clazz.getSimpleName();
    }
}
