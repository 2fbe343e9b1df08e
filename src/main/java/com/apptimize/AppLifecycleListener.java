/*
 * Foreground and background events fanned out by ActivityTracker; in Apptimize each listener is
 * wrapped in a GatedActivityListener with the kill switch.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Receives the app's foreground/background transitions.
 */
interface AppLifecycleListener {
    void onBackgrounded();

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);
}
