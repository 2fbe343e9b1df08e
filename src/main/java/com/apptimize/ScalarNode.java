/*
 * A value node with exactly one value of type V: getValue returns it, getValues wraps it in a
 * one-element list, and writeJson adds it under "value" after the base class's fields.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A value node holding a single value.
 */
public class ScalarNode<V> extends ValueNode {
    static final String VALUE_KEY = "value";

    private final V value;

    public ScalarNode(String name, String type, V value, boolean excludePersistentStorage, NodeOrigin origin, NodeStatus status) {
        super(name, type, excludePersistentStorage, origin, status);
        this.value = value;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public List<Object> getValues() {
        // The singleton list holds null when the value is null, so it always has size 1; it cannot
        // be changed.
        return Collections.<Object>singletonList(value);
    }

    @Override
    protected void writeJson(JSONObject result) throws JSONException {
        super.writeJson(result);
        // JSONObject.put with a null value removes the key, so JSONObject.NULL keeps "value"
        // present and written as JSON null.
        result.put(VALUE_KEY, value == null ? JSONObject.NULL : value);
    }
}
