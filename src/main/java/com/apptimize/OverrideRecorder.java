/*
 * Writes one debug line per call: the attribute's name, an arrow, and the caller method's
 * toString.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Logs which app method changed an overridden property. */
class OverrideRecorder {
    private static final String TAG = OverrideRecorder.class.getSimpleName();

    static void record(ViewAttribute attribute, Method caller) {
        SdkLog.logDebugForced(TAG, attribute.getName() + " <- " + caller);
    }
}
