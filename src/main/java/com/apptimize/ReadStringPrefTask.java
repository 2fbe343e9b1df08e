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

    ReadStringPrefTask(KeyValueStore keyValueStore, AtomicReference r, Context context, String str, String str2) {
        this.keyValueStore = keyValueStore;
        this.value = r;
        this.appContext = context;
        this.key = str;
        this.defValue = str2;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            this.value.set(this.keyValueStore.getPreferences(this.appContext).getString(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
