/*
 * Encodes each binding value with the codec and puts the results, in list order, into a new JSON
 * array; an empty list gives an empty array.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;

/** Encodes a list of image values as a JSON array. */
class JsonArrayAdapter implements ValueAdapter<JSONArray> {
    private final ValueCodec codec;

    JsonArrayAdapter(ValueCodec codec) {
        this.codec = codec;
    }

    @Override
    public JSONArray encode(List<BindingValue> values) {
        JSONArray array = new JSONArray();
        for (BindingValue value : values) {
            array.put(codec.encode(value));
        }
        return array;
    }
}
