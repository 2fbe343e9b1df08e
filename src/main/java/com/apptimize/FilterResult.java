/*
 * Reads name, filter and params from the builder once, at construction, and writes them into the
 * record's JSON in writeTo.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event record for a view: name, view filter and parameters.
 */
class FilterResult extends StoredRecord {

    static final String NAME = "name";

    static final String FILTER = "filter";

    static final String PARAMS = "params";

    private final String name;

    private final ViewFilter filter;

    private final Map<String, Object> params;

    FilterResult(FilteredBuilder<?> builder) {
        super(builder);
        this.name = FilteredBuilder.nameOf(builder);
        this.filter = FilteredBuilder.filterOf(builder);
        this.params = FilteredBuilder.paramsOf(builder);
    }

    @Override
    protected void writeTo(JSONObject object) throws JSONException {
        // The name is put unconditionally; org.json drops the key when the value is null.
        object.put(NAME, this.name);
        if (this.filter != null) {
            // Only the filter's key is written, not the filter itself; a null filter or null
            // params leaves that key out.
            object.put(FILTER, this.filter.getKey());
        }
        if (this.params != null) {
            // The params map is wrapped in a new JSONObject each time writeTo runs.
            object.put(PARAMS, new JSONObject(this.params));
        }
    }
}
