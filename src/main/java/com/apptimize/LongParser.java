/*
 * Converts a string to a Long through Long.valueOf, which throws NumberFormatException for null or
 * non-numeric text.
 */
package com.apptimize;

final class LongParser implements StringConverter<Long> {
    @Override
    public Long parse(String value) {
        return Long.valueOf(value);
    }
}
