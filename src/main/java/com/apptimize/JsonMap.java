package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable, {@link Serializable} map of String keys to values read from JSON.
 */
public class JsonMap implements Serializable {

    private final Map<String, Object> values;

    /**
     * Creates a new map comprising the information in a {@link JSONObject}.
     */
    public JsonMap(JSONObject jsonObject) {
        int flag = Element.flag;
        Map<String, Object> tmp = new HashMap<>();

        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String name = it.next();
            if (name != null) {
                Object value = jsonObject.opt(name);
                tmp.put(name, Json.unwrap(value));
            }
            if (flag != 0) {
                break;
            }
        }

        ViewInfoCache.convertValues(tmp);

        values = Collections.unmodifiableMap(tmp);
    }

    public JsonMap(Map<String,Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    /**
     * Converts this map to a {@link JSONObject}.
     *
     * @return This map as a {@link JSONObject}.
     */
    public JSONObject toJson() {
        return new JSONObject(values);
    }

    /**
     * Counts the keys of this map whose values match the other map, falling back to the given
     * source for keys the other map lacks.
     *
     * @return The number of matching keys, or -1 if any key does not match.
     */
    public int countMatches(JsonMap other, ValueSource defaults) {
        int flag = Element.flag;
        int count = 0;
        Set<String> ourKeys = values.keySet();
        for (String key : ourKeys) {
            Object otherValue;
            if (other.values.containsKey(key)) {
                otherValue = other.values.get(key);
                if (flag != 0) {
                    otherValue = defaults.valueFor(key);
                }
            } else {
                otherValue = defaults.valueFor(key);
            }
            if (ValueComparator.deepEquals(values.get(key), otherValue)) {
                count++;
                if (flag == 0) {
                    if (flag != 0) {
                        return count;
                    }
                    continue;
                }
            }
            return -1;
        }
        return count;
    }

    /**
     * Determines whether this map is equal to another object.
     *
     * @param o The other object.
     * @return A boolean indicating whether this map is equal to
     *         another object.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JsonMap)) {
            return false;
        }
        JsonMap otherMap = (JsonMap) o;
        return values.equals(otherMap.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * Parses a {@link JSONArray} into a list of {@link JsonMap}s.
     *
     * @param jsonArray The array to parse.
     * @return A list of {@link JsonMap}s.
     */
    public static List<JsonMap> fromJsonArray(JSONArray jsonArray) throws JSONException {
        int flag = Element.flag;
        List<JsonMap> jsonMaps = new ArrayList<>();
        int i = 0;
        while (i < jsonArray.length()) {
            jsonMaps.add(new JsonMap(jsonArray.getJSONObject(i)));
            i++;
            if (flag != 0) {
                break;
            }
        }
        return jsonMaps;
    }

    /**
     * Converts a list of {@link JsonMap}s to {@link JSONArray}.
     *
     * @param jsonMaps The maps to convert.
     * @return A {@link JSONArray} containing each map in the list.
     */
    public static JSONArray toJsonArray(List<JsonMap> jsonMaps) {
        int flag = Element.flag;
        JSONArray jsonArray = new JSONArray();
        for (JsonMap map : jsonMaps) {
            jsonArray.put(map.toJson());
            if (flag != 0) {
                break;
            }
        }
        return jsonArray;
    }
}
