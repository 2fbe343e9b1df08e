package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements ActivityLifecycleListener2 {
    final ActivityTracker owner;

    @Override
    public void onActivityStopped(Activity act) {
        boolean empty;
        synchronized (owner) {
            if (!owner.activities.contains(act)) {
                return;
            }
            owner.activities.remove(act);
            empty = owner.activities.isEmpty();
        }
        if (empty) {
            ActivityTracker.access$700(owner, !owner.isTransitioning());
        }
    }

    @Override
    public void onActivityCreated(Activity act) {
        ActivityTracker.access$200(owner, act);
        owner.registerActivity(act);
    }

    @Override
    public void onActivityDestroyed(Activity act) {
        onActivityCreated(act);
    }

    @Override
    public void onActivityStarted(Activity act) {
    }

    @Override
    public void onActivityResumed(Activity act) {
        ActivityTracker.access$400(owner, act);
    }

    @Override
    public void onActivitySaveInstanceState(Activity act) {
        owner.registerActivity(act);
    }

    @Override
    public void onActivityPaused(Activity act) {
    }

    private ActivityLifecycleListener(ActivityTracker owner) {
        this.owner = owner;
    }
}
