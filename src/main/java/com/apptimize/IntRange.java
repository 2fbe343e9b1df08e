/*
 * Immutable pair of integer bounds read from and written as a two-element JSON array.
 * fromJsonArray accepts only exactly two integers with min not above max, so [3, 3] is valid and
 * [5, 2] is rejected. toJsonArray writes the same [min, max] shape back, so a range survives a
 * round trip.
 */
package com.apptimize;

import org.json.JSONArray;

public class IntRange {
    private final int min;
    private final int max;

    private IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntRange fromJsonArray(JSONArray jsonArray) {
        try {
            // Validate
            if (jsonArray.length() != 2) {
                throw new ApptimizeException(IntRange.strings[0]);
            }

            int min = jsonArray.getInt(0);
            int max = jsonArray.getInt(1);

            if (min > max) {
                throw new ApptimizeException(IntRange.strings[1] + min + IntRange.strings[2] + max);
            }

            return new IntRange(min, max);
        } catch (Throwable thrown) {
            // Every failure propagates unwrapped and undeclared as an unchecked throw. This covers
            // the range checks above and the JSON library's exception for a missing or non-integer
            // element.
            throw sneakyThrow(thrown);
        }
    }

    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        array.put(min);
        array.put(max);
        return array;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    // Rethrows any exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Message texts used by fromJsonArray, filled once by the static block below.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String encoded) {
        final int[] key = {6, 125, 17, 87, 46};
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            chars[n] = (char) (chars[n] ^ key[n % 5]);
        }
        return new String(chars).intern();
    }
}
