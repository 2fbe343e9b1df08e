/*
 * Keeps a reference to the ViewBindingManager given at construction.
 */
package com.apptimize;

/** Holds the binding manager for the text setter hooks, which need runtime method hooking. */
class TextHelper {
    final ViewBindingManager manager;

    TextHelper(ViewBindingManager manager) {
        this.manager = manager;
    }
}
