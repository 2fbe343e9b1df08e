/*
 * Builds a JSONObject of a view's styles in its constructor and keeps the ViewNode it belongs to.
 */
package com.apptimize;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/** The styles of a view: background and, for text views, colour, size and typeface style. */
class StyleDescriptor extends JSONObject {
    final ViewNode node;

    StyleDescriptor(ViewNode node, View view) {
        this.node = node;
        try {
            // Every view gets a background entry, serialized by DrawableSerializer.
            put("background", new DrawableSerializer().serialize(view.getBackground()));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                put("textColor", text.getCurrentTextColor());
                // getTextSize returns pixels as a float; the value is widened to double for
                // JSONObject.put.
                put("textSize", (double) text.getTextSize());
                Typeface typeface = text.getTypeface();
                // A view with no typeface reports NORMAL.
                put("textStyle", typeface == null ? Typeface.NORMAL : typeface.getStyle());
            }
        } catch (JSONException e) {
            // JSON failures become the unchecked DataException, so callers need no throws clause.
            throw new DataException(e);
        }
    }
}
