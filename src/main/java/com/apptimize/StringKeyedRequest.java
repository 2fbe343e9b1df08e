/*
 * A stored record holding one name, taken from its builder and written into a JSON object.
 * createRequest returns a builder preset to the string-keyed record type.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringKeyedRequest extends StoredRecord {
    private final String name;

    public static StringKeyedRequestBuilder<?> createRequest() {
        return new DefaultStringKeyedRequestBuilder(RecordType.STRING_KEYED);
    }

    protected StringKeyedRequest(StringKeyedRequestBuilder<?> fromRequest) {
        super(fromRequest);
        this.name = fromRequest.getName();
    }

    @Override
    protected void writeTo(JSONObject object) throws JSONException {
        object.put("", name);
    }
}
