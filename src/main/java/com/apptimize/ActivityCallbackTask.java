package com.apptimize;

import android.app.Activity;

/**
 * Task that runs one ActivityCallback against a fixed activity and reports its start and end to
 * Session.callbackMonitor when one is set.
 */
final class ActivityCallbackTask extends Task {
    final UiThreadRunner owner;
    final ActivityCallback callback;
    final Activity activity;

    ActivityCallbackTask(UiThreadRunner owner, ActivityCallback callback, Activity activity) {
        this.owner = owner;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (Session.callbackMonitor != null) {
                Session.callbackMonitor.onCallbackStart(this.callback);
            }
            this.callback.runOnActivity(this.activity);
        } finally {
            if (Session.callbackMonitor != null) {
                Session.callbackMonitor.onCallbackEnd();
            }
        }
    }
}
