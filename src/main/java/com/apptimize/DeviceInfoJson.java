/*
 * A JSON object whose constructor fills three fields from a ClientInfo: its value source's current
 * value, its attributes and its properties. The field names are decoded once when the class loads.
 * When StatsConfig.enabled is nonzero, each construction also increments Task.count.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoJson extends JSONObject {
    private static final int[] DECODE_KEY = {20, 3, 33, 93, 5};
    private static final String[] keys   = {decode(""), decode(""), decode("")};

    final ClientInfo owner;

    // XOR-decodes a string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ DECODE_KEY[i % 5]);
        }
        return new String(chars).intern();
    }

    DeviceInfoJson(ClientInfo owner) throws JSONException {
        int statsEnabled = StatsConfig.enabled;
        this.owner = owner;
        this.put(keys[0], this.owner.valueSource.getValue());
        this.put(keys[1], this.owner.attributes);
        this.put(keys[2], this.owner.properties);
        if (statsEnabled != 0) {
            Task.count++;
        }
    }
}
