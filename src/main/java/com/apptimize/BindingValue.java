/*
 * Image value of a view attribute: resolve first binds it to its config when one is set, then asks
 * for the drawable, passing the default on.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/** An image value bound to a view attribute. */
public abstract class BindingValue {
    protected ValueConfig config;

    protected BindingValue(ValueConfig config) {
        this.config = config;
    }

    public abstract void bind(ValueConfig config);

    public abstract Drawable getDrawable(BindingValue defaultValue);

    public abstract String getLabel();

    public void setConfig(ValueConfig config) {
        this.config = config;
    }

    /** Binds the value to its config, if it has one, and gives its drawable. */
    public Drawable resolve(BindingValue defaultValue) {
        // With no config the bind step is skipped.
        if (config != null) {
            bind(config);
        }
        return getDrawable(defaultValue);
    }
}
