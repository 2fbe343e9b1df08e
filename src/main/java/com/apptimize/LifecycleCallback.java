package com.apptimize;

import android.app.Activity;

/**
 * Receives application and activity events.
 */
interface LifecycleCallback {
    void onApplicationEvent();

    void onActivityEntered(Activity activity);

    void onActivityLeft(Activity activity);
}
