/*
 * Parses a stored string back into a JSONArray; text that does not parse throws JSONException to
 * the caller.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads a persisted JSON array.
 */
final class JsonArrayConverter implements StringConverter<JSONArray> {
    @Override
    public JSONArray parse(String value) throws JSONException {
        return new JSONArray(value);
    }
}
