/*
 * Registers a lifecycle dispatcher with the application and keeps the most recently created or
 * resumed activity weakly, so the configuration-change check never keeps it alive. Resume and
 * pause go to the UiThreadRunner, while starts, resumes and backgrounding are fanned out to
 * AppLifecycleListeners through the notify methods. Both listener lists are copy-on-write, so a
 * listener added while a notification is iterating does not disturb that iteration.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// Follows the application's activities and tells the app-level listeners when one starts or
// resumes and when the last started one stops (the app goes to the background).
class ActivityTracker {
    final List<ActivityEventListener> listeners = new CopyOnWriteArrayList<>();
    // Started activities; guarded by this.
    final Set<Activity> activities = new HashSet<>();
    private final List<AppLifecycleListener> appListeners = new CopyOnWriteArrayList<>();
    private final UiThreadRunner uiTracker;
    /**
     * Starts as an empty reference, so isTransitioning is false before any activity is created; it
     * is volatile because it is replaced without taking the lock.
     */
    private volatile WeakReference<Activity> lastActivity = new WeakReference<>(null);

    ActivityTracker(Application application, UiThreadRunner uiTracker) {
        this.uiTracker = uiTracker;
        this.listeners.add(new ActivityLifecycleListener(this));
        this.listeners.add(new ActivityLifecycleAdapter(this));
        application.registerActivityLifecycleCallbacks(new ActivityCallbackDispatcher(this, null));
    }

    void addListener(AppLifecycleListener listener) {
        this.appListeners.add(listener);
    }

    synchronized void registerActivity(Activity activity) {
        this.activities.add(activity);
    }

    // True while the latest activity is being recreated for a configuration change.
    boolean isTransitioning() {
        Activity activity = this.lastActivity.get();
        return activity != null && activity.isChangingConfigurations();
    }

    void handleActivityCreated(Activity activity) {
        this.lastActivity = new WeakReference<>(activity);
    }

    void handleActivityResumed(Activity activity) {
        // Recorded on resume as well as on creation, so whichever of the two events came last
        // decides the activity that isTransitioning checks.
        this.lastActivity = new WeakReference<>(activity);
        this.uiTracker.onResume(activity);
    }

    void handleActivityPaused(Activity activity) {
        this.uiTracker.onPause(activity);
    }

    void notifyStarted(Activity activity) {
        for (AppLifecycleListener listener : this.appListeners) {
            listener.onActivityStarted(activity);
        }
    }

    void notifyResumed(Activity activity) {
        for (AppLifecycleListener listener : this.appListeners) {
            listener.onActivityResumed(activity);
        }
    }

    void notifyBackground(boolean backgrounded) {
        // False means the app is still in the foreground, so no listener is told anything.
        if (!backgrounded) {
            return;
        }
        for (AppLifecycleListener listener : this.appListeners) {
            listener.onBackgrounded();
        }
    }
}
