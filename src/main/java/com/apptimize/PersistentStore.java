/*
 * Keeps registered persistent values in step with a key-value preference store. loadAll reads
 * every registered key in one reader session, then parses and sets each value. saveAll turns every
 * value into a string under the shared lock and writes them all in one commit, removing keys whose
 * value is empty or null. save and scheduleSave only schedule the task built around a SaveTask.
 * disable stops loadAll and saveAll, but not remove or scheduling.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistentStore {
    private final StateLock lock;
    private final StoreHandle storage;

    private final String tag = PersistentStore.class.getSimpleName();

    /**
     * Registration order is the order of reads and writes. With duplicate keys, loadAll gives each
     * entry the same stored string, and saveAll keeps whichever entry comes last.
     */
    private List<StoreEntry<?>> entries = new ArrayList<>();
    private SdkContext settings;
    private final DebouncedTask scheduler;
    private boolean stopped = false;

    public static StringConverter<JSONObject> objectKey = new JsonObjectConverter();
    public static StringConverter<JSONArray> arrayKey = new JsonArrayConverter();
    public static StringConverter<Long> longKey = new LongParser();

    public PersistentStore(StateLock lock, StoreHandle storage, SdkContext settings)
    {
        this.lock = lock;
        this.storage = storage;
        this.settings = settings;
        // The task created here is the one every scheduleSave call schedules.
        this.scheduler = settings.getTaskFactory().createTask((new SaveTask(this)));
    }

    public <T> void register(StringConverter<T> converter, PersistentValue<T> source) {
        StoreEntry<T> entry = new StoreEntry<T>();
        entry.converter = converter;
        entry.source = source;
        entries.add(entry);
    }

    public void loadAll() {
        if (stopped) {
            return;
        }

        Map<String, String> readValues = new HashMap<>();

        // Disk access is allowed on the calling thread for the read, and the previous policy is
        // restored even if reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StoreReader reader = this.storage.getPreferences().openReader();
            try {
                for (StoreEntry<?> entry : entries) {
                    String readValue = reader.get(entry.source.getKey());
                    readValues.put(entry.source.getKey(), readValue);
                }
                reader.finish();
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        // Values are applied only after the reader is closed, so parsing and the setters run
        // outside the storage session.
        for (StoreEntry<?> entry : entries) {
            applyValue(readValues.get(entry.source.getKey()), entry);
        }
    }

    private <T> void applyValue(String readValue, StoreEntry<T> entry) {
        try {
            T value = null;

            // A missing stored string sets the value to null; it does not leave the value as it
            // was.
            if (readValue != null) {
                value = entry.converter.parse(readValue);
            }

            entry.source.set(value);
        } catch (JSONException e) {
            SdkLog.logWarningThrowable(tag, PersistentStore.strings[0] + entry.source.getKey(), e);
        } catch (NumberFormatException e) {
            SdkLog.logWarningThrowable(tag, PersistentStore.strings[1] + entry.source.getKey(), e);
        }
    }

    final void saveAll() {

        if (stopped) {
            return;
        }
        else {
            if (!this.settings.getStorageSettings().isPersistenceEnabled()) {
                return;
            }
        }

        // A null value in this map means the key is deleted at write time.
        Map<String, String> writeRecords = new HashMap<>();

        // Values are read under the lock, but the disk write happens after the lock is released.
        synchronized (lock) {
            for (StoreEntry<?> entry : entries) {
                if (entry.source.isEmpty()) {
                    writeRecords.put(entry.source.getKey(), null);
                    continue;
                }

                try {
                    Object value = entry.source.get();
                    if (value == null) {
                        writeRecords.put(entry.source.getKey(), null);
                        continue;
                    } else {
                        // The stored form is toString, not the entry's converter. Loading works
                        // only if that converter's parse accepts this text.
                        writeRecords.put(entry.source.getKey(), value.toString());
                    }
                } catch (JSONException e) {
                    // A failing get leaves its key out of the map, so the stored value for that
                    // key stays unchanged. A persistence-error event is also posted.
                    SdkLog.logWarningThrowable(tag, PersistentStore.strings[2] + entry.source.getKey(), e);
                    settings.getEventBus().post(EventType.PERSISTENCE_ERROR, new SaveFailureReport(this, entry, e));
                }
            }
        }

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StoreWriter editor = this.storage.getPreferences().openWriter();
            try {
                for (Map.Entry<String, String> entry : writeRecords.entrySet()) {
                    if (entry.getValue() != null) {
                        editor.put(entry.getKey(), entry.getValue());
                    } else {
                        editor.remove(entry.getKey());
                    }
                }
                editor.commit();
                // Marked as saved only after a commit that did not throw.
                lock.markSaved();
            } finally {
                editor.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Deletes one key at once, bypassing the registered entries and the stopped flag.
     */
    public void remove(String record) {
        if (!this.settings.getStorageSettings().isPersistenceEnabled()) {
            return;
        }

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StoreWriter editor = this.storage.getPreferences().openWriter();
            try {
                editor.remove(record);
                editor.commit();
            } finally {
                editor.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public void scheduleSave(long milliseconds) {

        if ( this.settings.getStorageSettings().isPersistenceEnabled() ) {
            scheduler.scheduleIn(milliseconds);
        }
    }

    public void save() {
        scheduleSave(2000);
    }

    public void disable() {
        stopped = true;
    }

    private static final String[] strings;

    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String encoded) {
        final int[] key = {42, 108, 79, 2, 72};
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            chars[n] = (char) (chars[n] ^ key[n % 5]);
        }
        return new String(chars).intern();
    }
}
