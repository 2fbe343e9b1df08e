/*
 * Static helper for comparing boxed numbers by value.
 */
package com.apptimize;

final class NumberUtils {
    private NumberUtils() {
    }

    /**
     * Compares the numeric values, whatever the boxed types (Double 0 equals Integer 0).
     */
    static boolean equal(Number a, Number b) {
        // If either side is floating point, both compare as doubles; otherwise both compare as
        // longs, so Integer 3 equals Long 3.
        if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            return a.doubleValue() == b.doubleValue();
        }
        return a.longValue() == b.longValue();
    }
}
