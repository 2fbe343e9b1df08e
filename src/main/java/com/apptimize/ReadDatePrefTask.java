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

    ReadDatePrefTask(KeyValueStore keyValueStore, Context context, String str, AtomicReference r, Date date) {
        this.keyValueStore = keyValueStore;
        this.appContext = context;
        this.key = str;
        this.value = r;
        this.defValue = date;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            long val = this.keyValueStore.getPreferences(this.appContext).getLong(this.key, 0L);
            if (val != 0L) {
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
