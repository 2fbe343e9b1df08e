/*
 * A callback given both the preferences and their editor, so one change can read current values
 * and write them in a single edit.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * Changes the SDK's preferences inside one edit.
 */
public interface PreferenceEdit {

    void modify(SharedPreferences preferences, SharedPreferences.Editor editor);
}
