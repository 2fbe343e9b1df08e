/*
 * Reflective property for a TextView's text size that treats every value as raw pixels. The
 * two-argument setter method is resolved once in the constructor and returned by getSetter, while
 * set calls setTextSize directly with the pixel unit.
 */
package com.apptimize;

import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;

final class TextSizeSetter extends ReflectiveProperty<Float, TextView> {
    private final static String textSizeMethodName = decode("");
    private final Method textSizeMethod;

    TextSizeSetter(Class valueClass, Class targetClass, String name) {
        super(valueClass, targetClass, name);
        // Resolved once per instance, with an int unit and a float size as parameters, so
        // getSetter does no lookup of its own.
        this.textSizeMethod = ReflectionLookup.findMethod(TextView.class, textSizeMethodName, Integer.TYPE, Float.TYPE);
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Method getSetter() {
        return this.textSizeMethod;
    }

    @Override
    public void set(TextView textView, Float size) {
        // COMPLEX_UNIT_PX skips density and font scaling, so a value of 14.0 gives 14 pixels on
        // every screen rather than 14 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.floatValue());
    }
}
