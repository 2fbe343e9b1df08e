package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceEditTask extends Stats {
    final Context appContext;
    final PrefsListener modifier;
    final KeyValueStore keyValueStore;

    PreferenceEditTask(KeyValueStore keyValueStore, Context context, PrefsListener prefsListener) {
        this.keyValueStore = keyValueStore;
        this.appContext = context;
        this.modifier = prefsListener;
    }

    @Override
    public void run() {
        SharedPreferences prefs = KeyValueStore.access$000(this.keyValueStore, this.appContext);
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            this.modifier.modify(prefs, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
