/*
 * Builds the JSON object for one variable from its name, its current value and a type taken from
 * its default value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dynamic variable and its value, as sent to the dashboard.
 */
class VariableJson extends JSONObject {

    static final String NAME = "name";

    static final String VALUE = "value";

    static final String TYPE = "type";

    final SyncController controller;

    VariableJson(SyncController controller, ApptimizeVar variable, String name, Object value) throws JSONException {
        this.controller = controller;
        Object defaultValue = variable.getDefaultValue();
        put(NAME, name);
        // org.json drops a key put with null, so JSONObject.NULL keeps "value" present.
        put(VALUE, value == null ? JSONObject.NULL : value);
        // The type is the default value's simple class name, e.g. "Integer" for a default of 5; a
        // null default gives JSON null.
        put(TYPE, defaultValue == null ? JSONObject.NULL : defaultValue.getClass().getSimpleName());
    }
}
