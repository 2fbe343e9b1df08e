/*
 * A HashSet that starts out holding the three keys image, background and drawable.
 */
package com.apptimize;

import java.util.HashSet;

/** The element keys whose values are images. */
class RegisteredKeySet extends HashSet<String> {
    RegisteredKeySet() {
        add("image");
        add("background");
        add("drawable");
    }
}
