/*
 * Declares parse, which rebuilds a value from its stored text and may throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Turns the stored text of a persisted value back into the value.
 *
 * @param <T> the value's type
 */
public interface StringConverter<T> {

    T parse(String value) throws JSONException;
}
