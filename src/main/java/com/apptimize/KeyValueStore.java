/*
 * Singleton access to one private SharedPreferences file named by PREFS_NAME. Each getter runs its
 * read task synchronously on the calling thread and takes the result from an AtomicReference the
 * task fills. Each setter wraps its change in a PreferenceEdit and passes it to execute, which
 * runs a PreferenceEditTask at once on the caller's thread.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's small settings kept in the app's SharedPreferences.
 */
public class KeyValueStore {
    private static final String PREFS_NAME = "";
    private static final KeyValueStore instance = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return instance;
    }

    SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        AtomicReference<Object> value = new AtomicReference<Object>();
        new ReadStringPrefTask(this, value, context, key, defValue).run();
        // If the task leaves the reference empty, the result is null.
        return (String) value.get();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        AtomicReference<Object> value = new AtomicReference<Object>();
        new ReadBooleanPrefTask(this, value, context, key, defValue).run();
        // Unboxing: if the task stores nothing, this throws NullPointerException; the same holds
        // for getLong.
        return (Boolean) value.get();
    }

    public long getLong(Context context, String key, long defValue) {
        AtomicReference<Object> value = new AtomicReference<Object>();
        new ReadLongPrefTask(this, value, context, key, defValue).run();
        return (Long) value.get();
    }

    public Date getDate(Context context, String key, Date defValue) {
        AtomicReference<Object> value = new AtomicReference<Object>();
        new ReadDatePrefTask(this, context, key, value, defValue).run();
        return (Date) value.get();
    }

    public void putString(final Context context, final String key, final String value) {
        // The anonymous edit captures the final parameters and uses only the editor; the
        // preferences argument is ignored here.
        execute(context, new PreferenceEdit() {
            @Override
            public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    public void putBoolean(final Context context, final String key, final boolean value) {
        execute(context, new PreferenceEdit() {
            @Override
            public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putBoolean(key, value);
            }
        });
    }

    public void putDate(Context context, String key, Date value) {
        // Dates go through DatePreferenceEdit, since SharedPreferences has no date type.
        execute(context, new DatePreferenceEdit(this, key, value));
    }

    public void execute(Context context, PreferenceEdit listener) {
        // Runs synchronously; whether the change is committed or applied is left to
        // PreferenceEditTask.
        new PreferenceEditTask(this, context, listener).run();
    }
}
