/*
 * Static-only helper that writes a single forced warning saying later lifecycle events are
 * ignored; the private constructor stops any instance being made.
 */
package com.apptimize;

/**
 * Reports that the local gate switched the SDK off while an event was being handled.
 */
final class GateEvents {
    private static final String TAG = GateEvents.class.getSimpleName();

    private GateEvents() {
    }

    static void onGateEngaged() {
        SdkLog.logWarningForced(TAG, "SDK disabled by configuration; further lifecycle events are ignored");
    }
}
