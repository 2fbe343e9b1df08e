/*
 * Reads a long preference into an AtomicReference as a boxed Long, returning defValue when the key
 * is missing.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadLongPrefTask extends Task {
    final AtomicReference value;
    final Context appContext;
    final long defValue;
    final String key;
    final KeyValueStore keyValueStore;

    ReadLongPrefTask(KeyValueStore keyValueStore, AtomicReference value, Context context, String key, long defValue) {
        this.keyValueStore = keyValueStore;
        this.value = value;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // StrictMode disk reads are allowed only while the preference is fetched. The finally
        // block restores the prior thread policy even if the read throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(this.keyValueStore.getPreferences(this.appContext).getLong(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
