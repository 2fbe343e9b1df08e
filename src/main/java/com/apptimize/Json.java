/*
 * Turns org.json trees into plain Java maps and lists, with unwrap and toMap calling each other,
 * and compares two values after that conversion.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Conversions between org.json values and plain Java maps and lists. */
public class Json {
    /** JSONObject to Map, JSONArray to List, JSONObject.NULL to null; other values unchanged. */
    public static Object unwrap(Object value) {
        // Tested first and by identity, because JSONObject.NULL is not a JSONObject instance.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // opt returns each raw element, and unwrap then converts it; e.g. [1, {"a": null}]
                // becomes [1, {a=null}].
                list.add(unwrap(array.opt(i)));
            }
            return list;
        }
        return value;
    }

    public static Map<String, Object> toMap(JSONObject json) {
        // HashMap, so the key order of the JSON is not kept; a NULL value becomes a null entry.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(json.opt(key)));
        }
        return map;
    }

    /** Compares two values, JSON containers by content and numbers by value. */
    public static boolean valuesEqual(Object a, Object b) throws JSONException {
        Object left = unwrap(a);
        Object right = unwrap(b);
        // Strings compare by text, so a String and a StringBuilder with the same characters are
        // equal; everything else goes to ValueComparator.deepEquals after unwrapping.
        if (left instanceof CharSequence && right instanceof CharSequence) {
            return left.toString().equals(right.toString());
        }
        return ValueComparator.deepEquals(left, right);
    }
}
