/*
 * Forwards each Android activity lifecycle callback to the listeners held by the shared
 * ActivityTracker, in the order its listener collection iterates. Every callback reads the
 * SdkFlags.stopEarly flag once and then walks that collection. When the flag is set, dispatch ends
 * after the first listener. The Bundle arguments of the create and save-state callbacks are not
 * passed on, so listeners only ever receive the Activity.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Iterator;

class ActivityCallbackDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * The tracker's listeners collection is read directly on every callback, not copied into this
     * dispatcher.
     */
    final ActivityTracker tracker;

    private ActivityCallbackDispatcher(ActivityTracker activityTracker) {
        this.tracker = activityTracker;
    }

    /**
     * The marker argument is not used; construction simply delegates to the private constructor.
     */
    ActivityCallbackDispatcher(ActivityTracker activityTracker, EmptyMarker marker) {
        this(activityTracker);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Copied into a local before the loop, so a change to the flag while listeners run does
        // not alter this pass.
        boolean stopEarly = SdkFlags.stopEarly;
        for (Iterator iterator = this.tracker.listeners.iterator(); iterator.hasNext();) {
            ActivityEventListener listener = (ActivityEventListener) iterator.next();
            listener.onActivityCreated(activity);
            // With the flag set, only the first listener in iteration order receives the event;
            // with it clear, every listener does. An empty listener collection means nothing
            // happens.
            if (stopEarly) {
                return;
            }
        }
    }

    public void onActivityStarted(Activity activity) {
        boolean stopEarly = SdkFlags.stopEarly;
        for (Iterator iterator = this.tracker.listeners.iterator(); iterator.hasNext();) {
            ActivityEventListener listener = (ActivityEventListener) iterator.next();
            listener.onActivityStarted(activity);
            if (stopEarly) {
                return;
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        boolean stopEarly = SdkFlags.stopEarly;
        for (Iterator iterator = this.tracker.listeners.iterator(); iterator.hasNext();) {
            ActivityEventListener listener = (ActivityEventListener) iterator.next();
            listener.onActivityResumed(activity);
            if (stopEarly) {
                return;
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        boolean stopEarly = SdkFlags.stopEarly;
        for (Iterator iterator = this.tracker.listeners.iterator(); iterator.hasNext();) {
            ActivityEventListener listener = (ActivityEventListener) iterator.next();
            listener.onActivityPaused(activity);
            if (stopEarly) {
                return;
            }
        }
    }

    public void onActivityStopped(Activity activity) {
        boolean stopEarly = SdkFlags.stopEarly;
        for (Iterator iterator = this.tracker.listeners.iterator(); iterator.hasNext();) {
            ActivityEventListener listener = (ActivityEventListener) iterator.next();
            listener.onActivityStopped(activity);
            if (stopEarly) {
                return;
            }
        }
    }

    /**
     * outState is dropped here; listeners receive only the activity.
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        boolean stopEarly = SdkFlags.stopEarly;
        for (Iterator iterator = this.tracker.listeners.iterator(); iterator.hasNext();) {
            ActivityEventListener listener = (ActivityEventListener) iterator.next();
            listener.onActivitySaveInstanceState(activity);
            if (stopEarly) {
                return;
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        boolean stopEarly = SdkFlags.stopEarly;
        for (Iterator iterator = this.tracker.listeners.iterator(); iterator.hasNext();) {
            ActivityEventListener listener = (ActivityEventListener) iterator.next();
            listener.onActivityDestroyed(activity);
            if (stopEarly) {
                return;
            }
        }
    }
}
