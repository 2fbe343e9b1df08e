/*
 * Reads and writes a named property on objects through public getter and setter methods that are
 * found by reflection on every call. When accessor names are not given, each is a prefix from the
 * strings table plus the capitalized property name, and boolean values get their own getter
 * prefix. get and set look the method up on the runtime class of the object, log any reflection
 * failure instead of throwing it, and get then returns null. getSetter instead resolves against
 * the declared target class and lets NoSuchMethodException propagate.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A {@link Property} whose getter and setter are looked up by name on the object that carries it.
 *
 * @param <T> the type of this property's value
 * @param <V> the type of objects on which this property can be set
 */
public class ReflectiveProperty<T, V> implements Property<T, V> {
    /**
     * A shared mutable value: set flips it whenever Task.counter is nonzero, and the constructor
     * increments Task.counter while it is true.
     */
    public static boolean flag;
    /**
     * The {@link Class} of the objects that carry this property.
     */
    private Class<V> targetClass;

    /**
     * The {@link Class} of this property's value.
     */
    private Class<T> valueClass;

    /**
     * The name of this property.
     */
    private String name;

    /**
     * The name of the getter that can be used to get the value on the object.
     */
    private String getterName;

    /**
     * The name of the setter that can be used to set the value on the object.
     */
    private String setterName;

    private static String capitalize(String s) {
        // The empty string is returned as it is, because substring(0, 1) would throw on it; a null
        // s throws NullPointerException here.
        if (s.equals("")) {
            return s;
        } else {
            // Only the first char is upper-cased, using the default locale; for example, "alpha"
            // becomes "Alpha".
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        }
    }

    private static <T> String accessorName(Class<T> valueClass, String name) {
        // Both the Boolean wrapper and the primitive boolean class select the prefix at index 2;
        // every other type uses index 1.
        if (valueClass == Boolean.class || valueClass == Boolean.TYPE) {
            return strings[2] + capitalize(name);
        } else {
            return strings[1] + capitalize(name);
        }
    }

    private static <T> String setterNameFor(String name) {
        return strings[0] + capitalize(name);
    }

    public ReflectiveProperty(Class<V> targetClass,
                              Class<T> valueClass,
                              String name) {
        // The derived names are computed before delegating, so a null name throws in capitalize.
        this(targetClass, valueClass, name, accessorName(valueClass, name), setterNameFor(name));
    }

    public ReflectiveProperty(Class<V> targetClass,
                              Class<T> valueClass,
                              String name,
                              String getterName,
                              String setterName) {
        boolean flag = ReflectiveProperty.flag;
        this.targetClass = targetClass;
        this.valueClass = valueClass;
        this.name = name;
        this.getterName = getterName;
        this.setterName = setterName;
        if (flag) {
            Task.counter++;
        }
    }

    public static <T, V> ReflectiveProperty<T, V> create(Class<V> targetClass, Class<T> valueClass, String name, String getterName, String setterName) {
        return new ReflectiveProperty<T, V>(targetClass, valueClass, name, getterName, setterName);
    }

    public static <T, V> ReflectiveProperty<T, V> create(Class<V> targetClass, Class<T> valueClass, String name) {
        return new ReflectiveProperty<T, V>(targetClass, valueClass, name);
    }

    @Override
    public Class<V> getTargetType() {
        return targetClass;
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        // Unlike get and set, this resolves against the declared target type and throws instead of
        // logging.
        return findSetter(getTargetType());
    }

    @Override
    public void set(V object, T value) {
        boolean flag = ReflectiveProperty.flag;
        try {
            // The lookup needs a parameter type that exactly equals valueClass, so a setter that
            // takes a supertype, or the primitive when valueClass is the wrapper, is not found; an
            // IllegalArgumentException from invoke is not caught.
            findSetter(object.getClass()).invoke(object, value);
        } catch (NoSuchMethodException e) {
            // Each kind of failure has its own format string, filled with the property name and
            // the object's toString; the exception is logged and swallowed, so set returns
            // normally.
            SdkLog.logInfoForcedThrowable(AttributeRegistry.LOG_TAG, String.format(strings[4], name, object.toString()), e);
        } catch (IllegalAccessException e) {
            SdkLog.logInfoForcedThrowable(AttributeRegistry.LOG_TAG, String.format(strings[5], name, object.toString()), e);
        } catch (InvocationTargetException e) {
            SdkLog.logInfoForcedThrowable(AttributeRegistry.LOG_TAG, String.format(strings[3], name, object.toString()), e);
        }
        // This runs after every outcome of the try, including failures that were logged.
        if (Task.counter != 0) {
            ReflectiveProperty.flag = !flag;
        }
    }

    @Override
    public T get(V object) {
        try {
            // The cast is unchecked, so a getter that returns another type is not detected here
            // and fails later where the caller uses the value.
            return (T) findGetter(object.getClass()).invoke(object);
        } catch (NoSuchMethodException e) {
            SdkLog.logInfoForcedThrowable(AttributeRegistry.LOG_TAG, String.format(strings[7], name, object.toString()), e);
        } catch (IllegalAccessException e) {
            SdkLog.logInfoForcedThrowable(AttributeRegistry.LOG_TAG, String.format(strings[8], name, object.toString()), e);
        } catch (InvocationTargetException e) {
            SdkLog.logInfoForcedThrowable(AttributeRegistry.LOG_TAG, String.format(strings[6], name, object.toString()), e);
        }
        // This is reached only after a logged failure, so callers cannot tell it apart from a
        // getter that returned null.
        return null;
    }

    private Method findGetter(Class<?> clazz) throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, and here only those
        // without parameters.
        return clazz.getMethod(getterName);
    }

    private Method findSetter(Class<?> clazz) throws NoSuchMethodException {
        return clazz.getMethod(setterName, valueClass);
    }

    private static final String[] strings;

    static {
        // Nine entries: 0 to 2 are the setter, getter and boolean-getter prefixes, 3 to 5 are the
        // failure formats used by set, and 6 to 8 those used by get; each char is XOR-ed with a
        // key that depends on its position.
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 11;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
