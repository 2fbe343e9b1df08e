/*
 * Logs whatever the task throws through SdkLog.logErrorThrowable under the given tag; Errors are
 * swallowed too, since the catch takes any Throwable, and the two-argument form passes "" as the
 * description.
 */
package com.apptimize;

/**
 * Runs a task on the current thread and logs, instead of throwing, whatever it throws.
 */
final class SafeRunner {

    private SafeRunner() {
    }

    static void run(String tag, Runnable task) {
        run(tag, task, "");
    }

    static void run(String tag, Runnable task, String description) {
        try {
            task.run();
        } catch (Throwable t) {
            SdkLog.logErrorThrowable(tag, description, t);
        }
    }
}
