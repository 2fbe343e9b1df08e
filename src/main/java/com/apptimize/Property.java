/*
 * A typed accessor pair that gets and sets the value on any V object; getSetter may throw when no
 * setter method is found.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * A property of type T carried by objects of type V.
 */
public interface Property<T, V> {
    Class<V> getTargetType();

    Method getSetter() throws NoSuchMethodException;

    void set(V object, T value);

    T get(V object);
}
