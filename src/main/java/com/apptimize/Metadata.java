/*
 * Wraps a JSON object. parse copies the response by printing and reparsing it, so later changes to
 * the response do not reach the stored JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata the SDK downloaded from the server, kept as its JSON.
 */
final class Metadata {
    private final JSONObject json;

    private Metadata(JSONObject json) {
        this.json = json;
    }

    static Metadata parse(JSONObject response, SdkContext config) throws JSONException {
        return new Metadata(new JSONObject(response.toString()));
    }

    JSONObject getJson() {
        return json;
    }
}
