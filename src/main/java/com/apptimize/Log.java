package com.apptimize;

/**
 * The SDK's event breadcrumbs (not android.util.Log, which files import by name).
 */
final class Log {
    private Log() {
    }

    static void record(String event) {
        MainThreadHandler.record(event);
    }
}
