/*
 * Adapts ValueCodec to the Converter interface for element values. JSON objects go through a codec
 * built on this decoder's config, and plain strings go through UriConverter. Each decoded value is
 * resolved before it is returned.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes the JSON image value of an element through a ValueConfig, so that the config sees the
 * image URIs the value names.
 */
class ValueDecoder implements Converter<JSONObject, BindingValue> {
    /**
     * Holds "String", the simple class name, so a caller's type name "String" selects the URI
     * converter.
     */
    static final String STRING_TYPE = String.class.getSimpleName();

    private final ValueConfig config;
    private final ValueCodec codec;

    private ValueDecoder(ValueConfig config) {
        this.config = config;
        this.codec = ValueCodec.forConfig(config);
    }

    static ValueDecoder create(ValueConfig config) {
        return new ValueDecoder(config);
    }

    /** The converter for a value of the given element type, or null. A string is an image URI. */
    Converter getConverter(String type) {
        // Only this exact name gets a converter; "java.lang.String" or any other type yields null,
        // so callers must handle a missing converter.
        if (STRING_TYPE.equals(type)) {
            return new UriConverter(config);
        }
        return null;
    }

    @Override
    public BindingValue convert(JSONObject source) {
        try {
            BindingValue value = codec.decode(source);
            // Resolved before returning so callers receive a ready value; a JSONException from
            // reading the object is rethrown as the unchecked ConversionException.
            value.resolve(null);
            return value;
        } catch (JSONException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public JSONObject convertBack(BindingValue value) {
        Object json = codec.encode(value);
        // The codec returns JSONObject.NULL for values that are neither images nor state lists,
        // and that sentinel is not a JSONObject, so such values come back as null here.
        return json instanceof JSONObject ? (JSONObject) json : null;
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends BindingValue> getTargetType() {
        return BindingValue.class;
    }

    /** An image named by its URI string. */
    static class UriConverter implements Converter<String, BindingValue> {
        private final ValueConfig config;

        UriConverter(ValueConfig config) {
            this.config = config;
        }

        @Override
        public BindingValue convert(String source) {
            // A malformed string fails in ValueCodec.toUri with ConversionException before any
            // ImageValue is made.
            BindingValue value = new ImageValue(config, null, ValueCodec.toUri(source));
            value.resolve(null);
            return value;
        }

        @Override
        public String convertBack(BindingValue value) {
            // Yields null for anything but an image with a known URI, so an image with no URI has
            // no string form.
            return value instanceof ImageValue && ((ImageValue) value).getUri() != null ? ((ImageValue) value).getUri().toString() : null;
        }

        @Override
        public Class<String> getSourceType() {
            return String.class;
        }

        @Override
        public Class<? extends BindingValue> getTargetType() {
            return BindingValue.class;
        }
    }
}
