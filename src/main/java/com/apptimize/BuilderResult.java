/*
 * Event record built from a tagged builder: the name and parameters are taken when the record is
 * built and written to JSON later.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event record: name and parameters.
 */
class BuilderResult extends StoredRecord {

    static final String NAME = "name";

    static final String PARAMS = "params";

    private final String name;

    private final Map<String, Object> params;

    BuilderResult(TaggedBuilder<?> builder) {
        super(builder);
        this.name = TaggedBuilder.nameOf(builder);
        this.params = TaggedBuilder.paramsOf(builder);
    }

    @Override
    protected void writeTo(JSONObject object) throws JSONException {
        object.put(NAME, this.name);
        // A null parameter map leaves the params key out instead of writing an empty object.
        if (this.params != null) {
            object.put(PARAMS, new JSONObject(this.params));
        }
    }
}
