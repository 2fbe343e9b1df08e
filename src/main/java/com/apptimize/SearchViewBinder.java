/*
 * Registers one attribute binding for SearchView. The binding is a text-typed view attribute that
 * converts values with CharSequenceConverter and writes them through a reflective SearchView
 * property taking a CharSequence.
 */
package com.apptimize;

import android.widget.SearchView;

public class SearchViewBinder {
    private final static String[] searchViewKeys = {decode(""), decode("")};

    // XOR-decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The first key names the attribute, and the second names the property passed to
     * ReflectiveProperty.create.
     */
    public static void register(AttributeRegistry config) {
        config.addBinding(ViewAttribute.of(searchViewKeys[0], BindingTypes.TEXT, new CharSequenceConverter(), ReflectiveProperty.create(SearchView.class, CharSequence.class, searchViewKeys[1])));
    }
}
