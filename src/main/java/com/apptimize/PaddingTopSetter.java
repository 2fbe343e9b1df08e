/*
 * Reflective property that changes only a View's top padding and keeps left, right and bottom as
 * they are. getSetter exposes View's four-int method under the stored name, while set calls
 * setPadding directly.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class PaddingTopSetter extends ReflectiveProperty<Number, View> {
    private final static String paddingMethodName = decode("");

    PaddingTopSetter(Class targetType, Class valueType, String name) {
        super(targetType, valueType, name);
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        // Looked up on every call, with four int parameters; if no such method exists,
        // NoSuchMethodException reaches the caller.
        return View.class.getMethod(paddingMethodName, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
    }

    @Override
    public void set(View view, Number number) {
        // The Number is truncated by intValue, so 12.7 becomes a top padding of 12 pixels, while
        // the other three sides are reread and passed back unchanged.
        view.setPadding(view.getPaddingLeft(), number.intValue(), view.getPaddingRight(), view.getPaddingBottom());
    }
}
