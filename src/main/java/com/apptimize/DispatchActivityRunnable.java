package com.apptimize;

import android.app.Activity;

final class DispatchActivityRunnable implements Runnable {
    final ActivityTracker2 owner;
    final Activity activity;

    DispatchActivityRunnable(ActivityTracker2 owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.owner.dispatchActivity(this.activity);
    }
}
