/*
 * Reads one boolean preference from the store's SharedPreferences into an AtomicReference, and
 * falls back to defValue when the key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadBooleanPrefTask extends Task {
    final AtomicReference value;
    final Context appContext;
    final String key;
    final boolean defValue;
    final KeyValueStore keyValueStore;

    ReadBooleanPrefTask(KeyValueStore keyValueStore, AtomicReference value, Context context, String key, boolean defValue) {
        this.keyValueStore = keyValueStore;
        this.value = value;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // StrictMode disk reads are permitted only around this read, since loading preferences may
        // touch the disk. The finally block puts the previous thread policy back even if the read
        // throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            // The primitive result is boxed to a Boolean before it is stored in the reference.
            this.value.set(this.keyValueStore.getPreferences(this.appContext).getBoolean(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
