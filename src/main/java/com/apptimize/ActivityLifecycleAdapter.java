/*
 * Forwards the created, paused and resumed callbacks of an ActivityEventListener straight to the
 * ActivityTracker given at construction, on the same thread that delivers them. The destroyed,
 * save-instance-state, started and stopped callbacks have empty bodies. The adapter holds no state
 * besides that tracker reference.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityEventListener {
    final ActivityTracker owner;

    ActivityLifecycleAdapter(ActivityTracker tracker) {
        this.owner = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        this.owner.handleActivityCreated(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.owner.handleActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.owner.handleActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
