/*
 * The full set of activity lifecycle events; ActivityTracker keeps a list of these, and its
 * constructor adds two implementations.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityEventListener {
    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivityStopped(Activity activity);
}
