/*
 * Reflection lookups that return null in place of the missing-member exception, so callers test
 * the result for null.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflection look-ups that give null when the member does not exist. */
class ReflectionLookup {
    static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            // getMethod finds public methods only, inherited ones included.
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    static Field findField(Class<?> cls, String name) {
        try {
            // getDeclaredField finds fields of this exact class at any access level, but not
            // inherited ones; setAccessible lets private fields be read and written.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
