/*
 * Contract for one saved value: the key names its slot, and get and set convert to and from JSON
 * and may throw JSONException on bad data.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * A piece of SDK state that a PersistentStore saves under a key (as its toString()) and loads back.
 *
 * @param <T> the value's type
 */
public interface PersistentValue<T> {

    String getKey();

    T get() throws JSONException;

    void set(T value) throws JSONException;

    boolean isEmpty();
}
