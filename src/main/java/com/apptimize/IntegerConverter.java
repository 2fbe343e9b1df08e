/*
 * Accepts a Number only when its int value equals one of the integer values in the given JSON
 * object, and throws otherwise. convertBack returns the Integer unchanged. For example, with
 * values {"a": 1, "b": 4}, convert(4.7) truncates to 4 and returns 4, while convert(2) throws.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerConverter implements Converter<Number, Integer> {

    private JSONObject values;
    private static final String errorMessage = decode("");

    public IntegerConverter(JSONObject values) {
        this.values = values;
    }

    @Override
    public Number convertBack(Integer i) {
        return i;
    }

    @Override
    public Integer convert(Number n) {
        try {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The match compares truncated int values, so a fractional number matches by its
                // whole part. If getInt fails on an entry, its JSONException leaves the loop at
                // once.
                if (values.getInt(key) == n.intValue()) return n.intValue();
            }

            // Reached when no entry matches, an empty object included. The message is formatted
            // with the number and the whole object.
            throw new JSONException(String.format(errorMessage, n.intValue(), values));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String encoded) {
        final int[] key = {112, 61, 33, 38, 55};
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            chars[n] = (char) (chars[n] ^ key[n % 5]);
        }
        return new String(chars).intern();
    }
}
