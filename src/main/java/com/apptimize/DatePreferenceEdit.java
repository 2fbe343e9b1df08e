/*
 * Writes a Date into a SharedPreferences editor under a fixed key, stored as a long of epoch
 * milliseconds.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.Date;

class DatePreferenceEdit implements PreferenceEdit
{
    final String key;
    final KeyValueStore owner;
    final Date value;
    
    DatePreferenceEdit(final KeyValueStore owner, final String key, final Date value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }
    
    @Override
    public void modify(final SharedPreferences sharedPreferences, final SharedPreferences.Editor editor) {
        // This only stages the value, and applying or committing the editor is left to the caller.
        // A null date throws NullPointerException here.
        editor.putLong(this.key, this.value.getTime());
    }
}
