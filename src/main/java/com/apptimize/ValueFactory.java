/*
 * Chooses the binding value for a drawable by its runtime class, with no config and no URI
 * attached.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

/** Wraps a drawable in the BindingValue of its kind. */
class ValueFactory {
    static BindingValue create(Drawable drawable) {
        if (drawable == null) {
            return new DrawableTile();
        }
        // This check must come before the general case, since a StateListDrawable is also a
        // Drawable; the value starts with an empty list of state sets.
        if (drawable instanceof StateListDrawable) {
            return new StateListValue(null, (StateListDrawable) drawable, new ArrayList<int[]>());
        }
        return new ImageValue(null, drawable, null);
    }

    /**
     * Gives the same result as create.
     */
    static BindingValue wrap(Drawable drawable) {
        return create(drawable);
    }
}
