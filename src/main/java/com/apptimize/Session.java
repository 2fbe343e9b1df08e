/*
 * Holds one process-wide monitor reference, volatile so every thread sees a change.
 */
package com.apptimize;

final class Session {
    // Watches the activity callbacks the SDK runs on the UI thread; null when nobody watches.
    static volatile CallbackMonitor callbackMonitor = null;

    private Session() {
    }
}
