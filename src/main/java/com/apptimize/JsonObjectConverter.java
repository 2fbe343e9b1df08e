/*
 * Parses a stored string back into a JSONObject; text that does not parse throws JSONException to
 * the caller.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a persisted JSON object.
 */
final class JsonObjectConverter implements StringConverter<JSONObject> {
    @Override
    public JSONObject parse(String value) throws JSONException {
        return new JSONObject(value);
    }
}
