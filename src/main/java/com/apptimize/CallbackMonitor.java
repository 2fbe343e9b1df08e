package com.apptimize;

// Told when an activity callback of ActivityTracker2 starts and ends.
interface CallbackMonitor {
    void onCallbackStart(ActivityCallback callback);

    void onCallbackEnd();
}
