package com.fenleren.android.common.utils;

/**
 * Static utility methods pertaining to {@code Object} instances.
 */
public final class Objects {

    /**
     * Shorthand for {@code (a == null) ? (b == null) : a.equals(b)}.
     */
    public static boolean equal(Object a, Object b) {
        // null equals only null, and equals is never called on a null receiver.
        return (a == null || b == null) ? (a == b) : a.equals(b);
    }

    /**
     * Calculates a hash code for a single nullable object.
     */
    public static int hashCode(Object value) {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * Generates a hash code for multiple values, starting from 17 and
     * computing <code>hash * 31 + value</code> for each value; 0 if the
     * array is <code>null</code>.
     */
    public static int hashCode(int... values) {
        if (values == null) {
            return 0;
        }

        // Arithmetic wraps on overflow. For (1, 2): 17*31+1 = 528, then 528*31+2 = 16370. An empty
        // array gives 17.
        int hash = 17;
        for (int value : values) {
            hash = hash * 31 + value;
        }
        return hash;
    }
}
