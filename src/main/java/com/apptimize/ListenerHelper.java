/*
 * Holds one ViewBindingManager, set once at construction in a final field; the class has no
 * behavior of its own.
 */
package com.apptimize;

/** Holds the binding manager for the listener setter hooks, which need runtime method hooking. */
class ListenerHelper {
    final ViewBindingManager manager;

    ListenerHelper(ViewBindingManager manager) {
        this.manager = manager;
    }
}
