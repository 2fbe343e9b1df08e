/*
 * Listener told when an activity callback starts and when it ends.
 */
package com.apptimize;

// Told when an activity callback of UiThreadRunner starts and ends.
interface CallbackMonitor {
    void onCallbackStart(ActivityCallback callback);

    void onCallbackEnd();
}
