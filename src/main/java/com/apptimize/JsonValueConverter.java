/*
 * Converts between any source value and DrawableTile: every forward conversion returns a new
 * DrawableTile regardless of input, and every reverse conversion returns JSONObject.NULL.
 */
package com.apptimize;

import org.json.JSONObject;

public class JsonValueConverter implements Converter<Object, DrawableTile> {
    @Override
    public Object convertBack(DrawableTile value) {
        return JSONObject.NULL;
    }

    @Override
    public DrawableTile convert(Object value) {
        return new DrawableTile();
    }

    @Override
    public Class<Object> getSourceType() {
        return Object.class;
    }

    @Override
    public Class<DrawableTile> getTargetType() {
        return DrawableTile.class;
    }
}
