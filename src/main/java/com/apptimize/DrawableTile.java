/*
 * A BindingValue that holds no value: binding does nothing, no drawable is returned, and its label
 * is a fixed string decoded once when the class loads.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

@SuppressWarnings("UnusedDeclaration")
public class DrawableTile extends BindingValue {
    private static final String label = decode("");

    // Strings are stored XOR-encoded with a five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on i % 5, so the key sequence repeats every five characters;
            // index 7, for example, takes the case 2 key.
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public DrawableTile() {
        super(null);
    }

    @Override
    public void bind(ValueConfig config) {
    }

    @Override
    public Drawable getDrawable(BindingValue defaultValue) {
        // Ignores defaultValue and returns null, so callers must handle a missing drawable.
        return null;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
