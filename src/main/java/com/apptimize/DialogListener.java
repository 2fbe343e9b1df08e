/*
 * Both callbacks receive the window object itself, typed as Object.
 */
package com.apptimize;

// Told when a dialog or popup window is shown or dismissed (see DialogInterceptor).
interface DialogListener {
    void onWindowShown(Object window);

    void onWindowDismissed(Object window);
}
