package com.apptimize;

import org.json.JSONObject;

public class JsonValueConverter implements TypeConverter<Object, DrawableTile> {
    @Override
    public Object reverse(DrawableTile value) {
        return JSONObject.NULL;
    }

    @Override
    public DrawableTile forward(Object value) {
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
