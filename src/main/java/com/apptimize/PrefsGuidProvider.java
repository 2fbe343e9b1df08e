/*
 * Preference edit that loads a stored identifier into the shared AtomicReference. If none is
 * stored, it generates a random UUID, keeps it in the reference and puts it into the editor. The
 * caller supplies both the preferences and the editor, and reads the result back through the
 * reference it passed in.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

final class PrefsGuidProvider implements PreferenceEdit {
    private final static String[] prefKeys = {decode(""), decode("")};
    final AtomicReference fakeGuid;

    PrefsGuidProvider(AtomicReference reference) {
        this.fakeGuid = reference;
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void modify(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        // The reference is overwritten on every call, so any value it held before modify is
        // replaced by the stored string or by null.
        this.fakeGuid.set(sharedPreferences.getString(prefKeys[0], null));
        // A new random UUID string of 36 characters, hyphens included, is created only when
        // nothing is stored.
        if (this.fakeGuid.get() == null) {
            this.fakeGuid.set(UUID.randomUUID().toString());
            editor.putString(prefKeys[1], (String) this.fakeGuid.get());
        }
    }
}
