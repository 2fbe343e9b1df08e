/*
 * Callback interface with a single no-argument method, fire, that returns nothing.
 */
package com.apptimize;

/**
 * A listener of the data store, told after its state changed.
 */
interface ListenerEntry {
    void fire();
}
