/*
 * Reads a preference stored as epoch milliseconds and places it as a Date in an AtomicReference,
 * using defValue when nothing usable is stored.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

class ReadDatePrefTask extends Task {
    final Context appContext;
    final String key;
    final Date defValue;
    final AtomicReference value;
    final KeyValueStore keyValueStore;

    ReadDatePrefTask(KeyValueStore keyValueStore, Context context, String key, AtomicReference value, Date defValue) {
        this.keyValueStore = keyValueStore;
        this.appContext = context;
        this.key = key;
        this.value = value;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // The thread's StrictMode policy is relaxed only around the preference access and is
        // restored in finally, even on an exception.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // A missing key reads as 0, so 0 stands for absent: a stored 0 yields defValue just as
            // a missing entry does.
            long val = this.keyValueStore.getPreferences(this.appContext).getLong(this.key, 0L);
            if (val != 0L) {
                // For example, a stored 1000 becomes a Date one second after the epoch. With DEBUG
                // off, the method returns right after setting it.
                this.value.set(new Date(val));
                if (!Apptimize.DEBUG) {
                    return;
                }
            }
            this.value.set(this.defValue);
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
