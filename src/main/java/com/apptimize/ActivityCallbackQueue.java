/*
 * Keeps a weak reference to the resumed activity and a FIFO of callbacks waiting for it. Every
 * method locks the same monitor, so resume, pause and polling can come from different threads.
 * poll hands out a callback only to the activity still recorded as resumed and otherwise leaves
 * the queue untouched.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Queue;

// Holds the resumed activity and the callbacks waiting to run on it.
final class ActivityCallbackQueue {
    private final Queue<ActivityCallback> callbacks = new ArrayDeque<>();
    private WeakReference<Activity> resumed;

    ActivityCallbackQueue(UiThreadRunner owner, EmptyMarker marker) {
        this.resumed = null;
    }

    synchronized void onResumed(Activity activity) {
        this.resumed = new WeakReference<>(activity);
    }

    synchronized void onPaused(Activity activity) {
        // Clears only when the paused activity is the recorded one, so a late pause of the
        // previous activity, arriving after the next one resumed, keeps the new reference.
        if (getActivity() == activity) {
            this.resumed = null;
        }
    }

    synchronized Activity getActivity() {
        return this.resumed == null ? null : this.resumed.get();
    }

    synchronized void enqueue(ActivityCallback callback) {
        this.callbacks.add(callback);
    }

    // The next callback, or null when none is waiting or activity is no longer the resumed one.
    synchronized ActivityCallback poll(Activity activity) {
        if (getActivity() != activity) {
            return null;
        }
        return this.callbacks.poll();
    }
}
