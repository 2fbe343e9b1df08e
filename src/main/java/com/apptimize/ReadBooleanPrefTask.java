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

    ReadBooleanPrefTask(KeyValueStore keyValueStore, AtomicReference r, Context context, String str, boolean z) {
        this.keyValueStore = keyValueStore;
        this.value = r;
        this.appContext = context;
        this.key = str;
        this.defValue = z;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(this.keyValueStore.getPreferences(this.appContext).getBoolean(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
