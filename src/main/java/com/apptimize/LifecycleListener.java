/*
 * Feeds app lifecycle events to the data store and ignores all of them while store.disabled is
 * set. Backgrounding pauses the session timer, flushes uploads and zeroes the activity count. Each
 * activity start or resume resumes the timer and adds one to the count. A start also refreshes the
 * store, unless explicit enabling is required and the activity lacks it.
 */
package com.apptimize;

import android.app.Activity;

class LifecycleListener implements AppLifecycleListener {
    final DataStore store;

    LifecycleListener(DataStore store) {
        this.store = store;
    }

    @Override
    public void onBackgrounded() {
        if (store.disabled) {
            return;
        }
        store.sessionTimer.pause();
        store.uploadQueue.flush();
        store.changeActivityCount(-store.getActivityCount());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (store.disabled) {
            return;
        }
        store.sessionTimer.resume();

        if (store.explicitEnableRequired && !DeviceAppInfo.isExplicitlyEnabled(activity)) {
            // Do nothing
        } else {
            store.refresh();
        }

        store.changeActivityCount(1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (store.disabled) {
            return;
        }
        store.sessionTimer.resume();
        store.changeActivityCount(1);
    }
};
