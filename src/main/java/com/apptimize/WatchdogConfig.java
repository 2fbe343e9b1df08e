package com.apptimize;

/**
 * The app's foreground/background state as the watchdog sees it.
 */
interface WatchdogConfig {

    /** Registers the listener for activity starts and background moves. */
    void attach(ActivityListener listener);

    /** @return true while the app is in the foreground, when the watchdog runs */
    boolean isEnabled();
}
