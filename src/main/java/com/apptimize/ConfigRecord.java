/*
 * Parses one variable record from the results JSON into a typed value tagged with the record's
 * numeric id. The Info kept with it holds that id and the full input JSON for later serialization.
 * The type field picks the value class. String, int and double values may be null, while a
 * payloads value must be an array of payload objects. Any other type throws JSONException.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dynamic-variable record of the results: the variable's id, name and value, with the JSON it came from.
 */
public class ConfigRecord {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INTEGER = "int";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_PAYLOADS = "payloads";

    /** The record's id and its JSON form. */
    static final class Info {
        private final long id;
        private final JSONObject json;

        Info(long id, JSONObject json) {
            this.id = id;
            this.json = json;
        }

        long getId() {
            return id;
        }

        JSONObject toJson() {
            return json;
        }
    }

    final String id;
    final String name;
    final VariableValue value;
    final Info metadata;

    ConfigRecord(String id, String name, VariableValue value, Info metadata) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.metadata = metadata;
    }

    static ConfigRecord fromJson(JSONObject json) throws JSONException {
        long id = json.getLong(KEY_ID);
        String name = json.getString(KEY_NAME);
        String type = json.getString(KEY_TYPE);
        // Read once, so string, int and double records can store a null value instead of reading
        // the field.
        boolean isNull = json.isNull(KEY_VALUE);
        VariableValue value;
        if (TYPE_BOOLEAN.equals(type)) {
            // Booleans get no null check, so a null or missing value makes getBoolean throw.
            value = new BooleanValue(id, json.getBoolean(KEY_VALUE));
        } else if (TYPE_STRING.equals(type)) {
            value = new StringValue(id, isNull ? null : json.getString(KEY_VALUE));
        } else if (TYPE_INTEGER.equals(type)) {
            value = new IntegerValue(id, isNull ? null : Integer.valueOf(json.getInt(KEY_VALUE)));
        } else if (TYPE_DOUBLE.equals(type)) {
            value = new DoubleValue(id, isNull ? null : Double.valueOf(json.getDouble(KEY_VALUE)));
        } else if (TYPE_PAYLOADS.equals(type)) {
            // getJSONArray throws when the value is null or not an array, so a payload record
            // always has a list, possibly empty.
            JSONArray payloads = json.getJSONArray(KEY_VALUE);
            List<PayloadEntry> entries = new ArrayList<PayloadEntry>();
            for (int i = 0; i < payloads.length(); i++) {
                entries.add(new PayloadEntry(ConfigPayload.fromJson(payloads.getJSONObject(i))));
            }
            value = new PayloadListValue(id, entries);
        } else {
            throw new JSONException("Unknown variable type: " + type);
        }
        // The string form of the id becomes the record id (42 gives "42"), while Info keeps the
        // long and the whole input object.
        return new ConfigRecord(String.valueOf(id), name, value, new Info(id, json));
    }
}
