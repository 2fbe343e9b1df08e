/*
 * Runs a Task when an activity callback fires, bracketing it with breadcrumb post and finish calls
 * when a breadcrumb recorder exists.
 */
package com.apptimize;

import android.app.Activity;

class RunnableActivityCallback extends ActivityCallback {
    final Task runnable;
    final UiThreadRunner owner;


    RunnableActivityCallback(UiThreadRunner owner, Task runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    public void runOnActivity(Activity activity) {
        try  {
            if (MainThreadBreadcrumbs.instance != null) {
                MainThreadBreadcrumbs.instance.post(runnable);
            }

            runnable.run();
        } finally {
            if (MainThreadBreadcrumbs.instance != null) {
                MainThreadBreadcrumbs.instance.finish();
            }
        }
    }
}
