/*
 * Static helpers that read a view's window placement and its visibility flags for reporting.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/** Window position and visibility state of a view. */
class ViewWindowState {
    /** The offset that turns the view's left/top (relative to its parent) into window coordinates. */
    static Point getOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Example: a window location of (100, 250) with left 20 and top 50 gives (80, 200); adding
        // it back to left and top yields the window position.
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    /** The view's visibility, alpha, enabled and focus state. */
    static Object describe(View view) throws JSONException {
        JSONObject flags = new JSONObject();
        // Visibility is the raw int constant, while shown also needs every ancestor visible and
        // the view attached.
        flags.put("visibility", view.getVisibility());
        flags.put("shown", view.isShown());
        flags.put("alpha", (double) view.getAlpha());
        flags.put("enabled", view.isEnabled());
        flags.put("focused", view.isFocused());
        return flags;
    }
}
