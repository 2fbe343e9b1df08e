/*
 * Node that keeps the JSON it was read from: its type comes from that JSON's type field, and
 * writeJson copies every key and value into the output unchanged.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node whose JSON could not be parsed; it keeps that JSON and writes it back unchanged.
 */
public class InvalidNode extends BaseNode {
    private final JSONObject source;

    public InvalidNode(JSONObject source, EmptyMarker marker) {
        super(null, null);
        this.source = source;
    }

    @Override
    public String getType() {
        // optString returns an empty string, not null, when the type key is missing.
        return source.optString(TYPE_KEY);
    }

    @Override
    protected void writeJson(JSONObject result) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are copied by reference, so nested objects and arrays are shared with the
            // source.
            result.put(key, source.get(key));
        }
    }
}
