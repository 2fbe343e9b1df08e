package com.apptimize;

import org.json.JSONObject;

class StringKeyedRequest extends StoredRecord {
    private final String name;

    public static StringKeyedRequestBuilder<?> createRequest() {
        return new DefaultStringKeyedRequestBuilder(RecordType.STRING_KEYED);
    }

    protected StringKeyedRequest(StringKeyedRequestBuilder<?> fromRequest) {
        super(fromRequest);
        this.name = StringKeyedRequestBuilder._access$3100(fromRequest);
    }

    @Override
    protected void writeTo(JSONObject object) {
        object.put("", name);
    }
}
