package com.fenleren.android.common.utils;

/**
 * String checks that never throw.
 */
public final class Strings
{
    /**
     * The same test as Preconditions.checkHasValue: not null and not empty. Whitespace is a value.
     */
    public static boolean hasValue(String value)
    {
        return value != null && value.length() > 0;
    }

    /**
     * True for a phone-number-like text: digits, optionally after a leading '+'.
     */
    public static boolean isNumber(String value)
    {
        return hasValue(value) && value.matches("\\+?[0-9]+");
    }
}
