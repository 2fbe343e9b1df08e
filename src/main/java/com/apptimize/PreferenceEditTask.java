/*
 * Applies an edit supplied by the caller to the store's SharedPreferences and commits it
 * synchronously on the current thread.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceEditTask extends Task {
    final Context appContext;
    final PreferenceEdit modifier;
    final KeyValueStore keyValueStore;

    PreferenceEditTask(KeyValueStore keyValueStore, Context context, PreferenceEdit edit) {
        this.keyValueStore = keyValueStore;
        this.appContext = context;
        this.modifier = edit;
    }

    @Override
    public void run() {
        SharedPreferences prefs = this.keyValueStore.getPreferences(this.appContext);
        // StrictMode disk writes are allowed for this thread because commit writes synchronously.
        // The finally block restores the previous policy even if modify or commit throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // The modifier receives both the current preferences and the editor, so it can read
            // existing values before staging changes.
            this.modifier.modify(prefs, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
