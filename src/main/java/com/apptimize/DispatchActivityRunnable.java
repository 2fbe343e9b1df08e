/*
 * A Runnable that carries an Activity to the runner's dispatchActivity, so the dispatch happens
 * wherever and whenever the runnable is run.
 */
package com.apptimize;

import android.app.Activity;

final class DispatchActivityRunnable implements Runnable {
    final UiThreadRunner owner;
    final Activity activity;

    DispatchActivityRunnable(UiThreadRunner owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.owner.dispatchActivity(this.activity);
    }
}
