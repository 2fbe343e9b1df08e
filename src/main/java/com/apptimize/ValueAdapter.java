/*
 * Declares the one step that folds a list of binding values into a single JSON value of the
 * caller's chosen type J.
 */
package com.apptimize;

import java.util.List;

/** Encodes a list of image values into one JSON value of type J. */
public interface ValueAdapter<J> {
    J encode(List<BindingValue> values);
}
