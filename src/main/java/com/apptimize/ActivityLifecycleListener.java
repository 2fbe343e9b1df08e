/*
 * Relays activity lifecycle events to an ActivityTracker. Starting an activity notifies the
 * tracker and registers the activity, and resuming notifies it. Stopping or destroying removes the
 * activity from the tracker's activities collection while holding the tracker's monitor.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements ActivityEventListener {
    final ActivityTracker owner;

    @Override
    public void onActivityStopped(Activity act) {
        boolean empty;
        synchronized (owner) {
            // A stop for an activity that is not tracked is ignored, so a repeated stop cannot
            // report background twice.
            if (!owner.activities.contains(act)) {
                return;
            }
            owner.activities.remove(act);
            empty = owner.activities.isEmpty();
        }
        // Only the stop that empties the collection reports background. It does so after the lock
        // is released, passing the inverse of isTransitioning().
        if (empty) {
            owner.notifyBackground(!owner.isTransitioning());
        }
    }

    @Override
    public void onActivityCreated(Activity act) {
    }

    @Override
    public void onActivityDestroyed(Activity act) {
        synchronized (owner) {
            owner.activities.remove(act);
        }
    }

    @Override
    public void onActivityStarted(Activity act) {
        owner.notifyStarted(act);
        owner.registerActivity(act);
    }

    @Override
    public void onActivityResumed(Activity act) {
        owner.notifyResumed(act);
    }

    @Override
    public void onActivitySaveInstanceState(Activity act) {
    }

    @Override
    public void onActivityPaused(Activity act) {
    }

    ActivityLifecycleListener(ActivityTracker owner) {
        this.owner = owner;
    }
}
