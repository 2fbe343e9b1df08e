/*
 * Binding value for one image that fills in its missing half on bind: given a URI, it takes the
 * drawable the config holds for it; given only a drawable, it asks the config for that drawable's
 * URI.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;

/** A single image: a drawable, or the URI it is loaded from, or both. */
class ImageValue extends BindingValue {
    private Drawable drawable;
    private URI uri;

    ImageValue(ValueConfig config, Drawable drawable, URI uri) {
        super(config);
        this.drawable = drawable;
        this.uri = uri;
    }

    URI getUri() {
        return uri;
    }

    @Override
    public void bind(ValueConfig config) {
        // The URI takes priority: any drawable already held is replaced by the config's drawable
        // for that URI, which may be null until the image is loaded.
        if (uri != null) {
            drawable = config.recordUri(uri);
        } else if (drawable != null) {
            uri = config.getDrawableUri(drawable);
        }
    }

    @Override
    public Drawable getDrawable(BindingValue defaultValue) {
        // until its image is loaded, the value keeps the view's own drawable
        return drawable != null || defaultValue == null ? drawable : defaultValue.getDrawable(null);
    }

    @Override
    public String getLabel() {
        // Shows the URI text if there is one; with neither URI nor drawable set, the label is the
        // string "null".
        return uri != null ? uri.toString() : String.valueOf(drawable);
    }
}
