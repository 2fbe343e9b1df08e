/*
 * A PreferenceEdit that puts its one string into the editor it is given, under the class's fixed
 * key.
 */
package com.apptimize;

import android.content.SharedPreferences;

// Stores one string under the preference key that DeviceAppInfo.getStoredKey reads.
final class StringValueWriter implements PreferenceEdit {
    // The key is hidden like every other preference key: blank.
    private static final String KEY = "";
    final String value;

    StringValueWriter(String value) {
        this.value = value;
    }

    @Override
    public void modify(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        // The value is only staged in the editor; nothing here commits or applies it.
        editor.putString(KEY, this.value);
    }
}
