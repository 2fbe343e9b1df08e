/*
 * A Date subclass whose toString never throws. It tries Date's own text, falls back to a
 * SimpleDateFormat pattern from the formats table, and returns an empty string if both fail.
 */
package com.apptimize;

import java.text.SimpleDateFormat;
import java.util.Date;

class SafeDate extends Date
{
    private static final String[] formats;
    
    private SafeDate() {
    }
    
    /**
     * The Long is unboxed, so a null argument throws NullPointerException.
     */
    SafeDate(final Long millis) {
        super(millis);
    }

    /**
     * The marker is ignored, so this behaves like the one-argument constructor.
     */
    SafeDate(final Long millis, final EmptyMarker marker) {
        this(millis);
    }
    
    @Override
    public String toString() {
        String toString = "";
        try {
            // When Settings.stopped is set, the AssertionError thrown here is caught below and
            // leads to the fallback format.
            if (Settings.stopped) {
                throw new AssertionError(SafeDate.formats[0]);
            }
            toString = super.toString();
        }
        catch (AssertionError | Exception ex) {
            try {
                toString = new SimpleDateFormat(SafeDate.formats[1]).format(this);
            }
            catch (AssertionError | Exception ex2) {
                // keep the empty string when formatting fails as well
            }
        }
        return toString;
    }
    
    static {
        // Decode the XOR-obfuscated string table.
        final String[] array = { "", "" };
        final int[] key = { 31, 90, 15, 74, 13 };
        for (int i = 0; i < array.length; i++) {
            final char[] chars = array[i].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char)(chars[k] ^ key[k % 5]);
            }
            array[i] = new String(chars).intern();
        }
        formats = array;
    }
}
