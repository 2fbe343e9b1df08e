package com.apptimize;

import java.lang.reflect.Method;

/** Logs which app method changed an overridden property. */
class OverrideRecorder {
    private static final String TAG = OverrideRecorder.class.getSimpleName();

    static void record(Callback callback, Method caller) {
        SdkLog.logDebugForced(TAG, callback.getName() + " <- " + caller);
    }
}
