/*
 * Contract for a cache that follows the app lifecycle and reports its size.
 */
package com.apptimize;

/** A cache that follows the app's lifecycle and reports its size. */
public interface CacheLifecycle {
    long getCacheSize();

    void onResume();

    void onStart();

    void onStop();
}
