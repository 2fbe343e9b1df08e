/*
 * Reads a string preference from the store's SharedPreferences into an AtomicReference, yielding
 * defValue when the key is missing.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadStringPrefTask extends Task {
    final AtomicReference value;
    final Context appContext;
    final String key;
    final String defValue;
    final KeyValueStore keyValueStore;

    ReadStringPrefTask(KeyValueStore keyValueStore, AtomicReference value, Context context, String key, String defValue) {
        this.keyValueStore = keyValueStore;
        this.value = value;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // The current StrictMode policy is saved, loosened for the preference access, and restored
        // in finally, so an exception cannot leave the thread with the loosened policy.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            this.value.set(this.keyValueStore.getPreferences(this.appContext).getString(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
