/*
 * Unit of work that is handed the activity it runs against; subclasses supply runOnActivity.
 */
package com.apptimize;

import android.app.Activity;

// Work to be run on the UI thread against the resumed activity (see UiThreadRunner.dispatchToActivity).
abstract class ActivityCallback {
    public abstract void runOnActivity(Activity activity);
}
