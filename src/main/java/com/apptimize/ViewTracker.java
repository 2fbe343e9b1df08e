/*
 * Tracks target objects, which can be attached to an activity or a view, then reset or released.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ViewTracker {
    void attachToActivity(Object target, Activity activity);
    void attachToView(Object target, View view);
    void track(Object target);
    void reset(Object target);
    void release(Object target);
}
