/*
 * Exposes View padding through the reflective property type. getSetter reports a View method that
 * is found by name and takes four int parameters. set does not use reflection: it writes the value
 * as the left padding and keeps the current top, right and bottom.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class PaddingProperty extends ReflectiveProperty<Number, View> {

    /**
     * This is resolved once per instance; methodName is filled by the static block before any
     * instance exists.
     */
    private final Method setPaddingMethod = ReflectionLookup.findMethod(View.class, PaddingProperty.methodName, int.class, int.class, int.class, int.class);

    PaddingProperty(Class targetType, Class valueType, String name) {
        super(targetType, valueType, name);
    }

    @Override
    public Method getSetter() {
        return setPaddingMethod;
    }

    @Override
    public void set(View object, Number value) {
        // intValue drops any fractional part, and a null value throws NullPointerException.
        object.setPadding(value.intValue(), object.getPaddingTop(), object.getPaddingRight(), object.getPaddingBottom());
    }

    private static final String methodName;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
            case 0:
                key = 127;
                break;
            case 1:
                key = 36;
                break;
            case 2:
                key = 63;
                break;
            case 3:
                key = 28;
                break;
            default:
                key = 58;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        methodName = new String(chars).intern();
    }
}
