/*
 * Base for typed values written as a JSON object whose type field holds the type name. Subclasses
 * call serialize to get that object, then add their own fields, picking the form by the as
 * argument.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A typed value written as JSON tagged with its type name.
 */
public abstract class JsonValue<T> {
    static int mode;

    static final String TYPE_KEY = "type";

    private final String typeName;
    private final Class<T> type;

    protected JsonValue(String typeName, Class<T> type) {
        this.typeName = typeName;
        this.type = type;
    }

    /** Writes the type tag; subclasses add their value. {@code as} names the form wanted. */
    protected JSONObject serialize(String as) throws JSONException {
        // Always a new object holding only the type tag.
        JSONObject result = new JSONObject();
        result.put(TYPE_KEY, typeName);
        return result;
    }
}
