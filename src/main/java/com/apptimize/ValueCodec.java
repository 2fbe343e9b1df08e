/*
 * Converts image binding values to and from JSON. Encode picks the form by the value's class, and
 * decode picks it by which key the object carries. Both pass the codec's ValueConfig along, so
 * images and state lists are tied to it.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON form of image values: {"uri": …} for an image, a state list object, or null for none. */
public class ValueCodec {
    static final String URI_KEY = "uri";
    static final String STATES_KEY = "states";
    /**
     * Built with a null config, so its encode skips binding images and its decode creates values
     * with no config.
     */
    static ValueCodec shared = new ValueCodec(null);

    private final ValueConfig config;

    private ValueCodec(ValueConfig config) {
        this.config = config;
    }

    static ValueCodec forConfig(ValueConfig config) {
        return new ValueCodec(config);
    }

    /** Encodes a value; throws DataException when an image has no known URI. */
    public Object encode(BindingValue value) {
        // State lists are checked first and handed whole to StateListDrawableCodec, which does the
        // per-state encoding.
        if (value instanceof StateListValue) {
            return new StateListDrawableCodec(config).convertBack((StateListValue) value);
        }
        if (value instanceof ImageValue) {
            ImageValue image = (ImageValue) value;
            // Binding first lets the image take its URI from the config; with no config, the URI
            // must already be set or encoding fails.
            if (config != null) {
                image.bind(config);
            }
            if (image.getUri() == null) {
                throw new DataException();
            }
            try {
                return new JSONObject().put(URI_KEY, image.getUri().toString());
            } catch (JSONException e) {
                throw new DataException(e);
            }
        }
        // Any other value, including a DrawableTile or null, becomes JSON null.
        return JSONObject.NULL;
    }

    /** The URI of an image; a malformed one fails the conversion. */
    static URI toUri(String uri) {
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            throw new ConversionException(e);
        }
    }

    public BindingValue decode(JSONObject json) throws JSONException {
        // A "uri" key wins even if "states" is also present; an object with neither key decodes to
        // a DrawableTile.
        if (json.has(URI_KEY)) {
            return new ImageValue(config, null, toUri(json.getString(URI_KEY)));
        }
        if (json.has(STATES_KEY)) {
            StateListValue value = new StateListDrawableCodec(config).convert(json);
            value.setConfig(config);
            return value;
        }
        return new DrawableTile();
    }
}
