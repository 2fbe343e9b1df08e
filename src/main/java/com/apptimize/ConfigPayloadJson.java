/*
 * Builds a JSON object from a payload. Each element is serialized into an array, then the array,
 * name and title are stored under keys from the payload's shared string table.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON form of a ConfigPayload.
 */
final class ConfigPayloadJson extends JSONObject {

    ConfigPayloadJson(ConfigPayload payload) {
        JSONArray items = new JSONArray();
        for (Element element : payload.items) {
            items.put(element.toJson());
        }
        try {
            put(ConfigPayload.strings[0], items);
            put(ConfigPayload.strings[2], payload.name);
            put(ConfigPayload.strings[1], payload.title);
        } catch (JSONException e) {
            // put declares the checked JSONException, so it is rethrown unchecked and the
            // constructor needs no throws clause.
            throw new IllegalArgumentException(e);
        }
    }
}
