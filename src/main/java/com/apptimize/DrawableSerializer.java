/*
 * Turns a drawable into a JSON-ready value chosen by the drawable's runtime type.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/** Describes drawables as JSON for the style description of a view. */
class DrawableSerializer {
    Object serialize(Drawable drawable) throws JSONException {
        if (drawable == null) {
            // JSONObject.NULL rather than null, so putting the result into a JSONObject keeps the
            // key.
            return JSONObject.NULL;
        }
        if (drawable instanceof BitmapDrawable) {
            return new BitmapSizeJson(this, (BitmapDrawable) drawable);
        }
        if (drawable instanceof ColorDrawable) {
            // A color drawable becomes its packed ARGB int.
            return ((ColorDrawable) drawable).getColor();
        }
        // Any other drawable is described only by its class name.
        return drawable.getClass().getName();
    }
}
