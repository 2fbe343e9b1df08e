/*
 * Apptimize.AppState forwards its start and background events to the one attached to it.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Hears when an activity starts and when the app goes to the background.
 */
interface ActivityListener {

    void onActivityStarted(Activity activity);

    void onBackground();
}
