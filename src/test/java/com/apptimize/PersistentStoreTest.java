/*
 * Checks PersistentStore against the in-memory C2Mem table and the C2Env environment. Values are
 * registered under a type key, and save() schedules a delayed write that runs only when wait()
 * advances the main looper's clock. loadAll() reads the stored text back into the registered
 * values. The second test checks several cases: one failing value is reported while the others are
 * still written, a null value removes its row, and nothing is written while persist is off or
 * after disable().
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistentStoreTest {
    C2Env env = new C2Env();
    C2Mem db = new C2Mem();

    /**
     * PersistentValue whose get() throws JSONException, with the key as message, while fail is
     * set, so a test can make one value's save fail; isEmpty() is true only for a null value.
     */
    static class Val<T> implements PersistentValue<T> {
        String key; T value; boolean fail;
        Val(String k, T v) { key = k; value = v; }
        public String getKey() { return key; }
        public T get() throws JSONException { if (fail) throw new JSONException(key); return value; }
        public void set(T v) { value = v; }
        public boolean isEmpty() { return value == null; }
    }

    /**
     * Advances the paused main looper by ms milliseconds and runs every task that falls due in
     * that span; this is how the delayed save is made to fire.
     */
    void wait(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test public void savesDebouncedAndLoadsBack() throws Exception {
        PersistentStore store = new PersistentStore(new StateLock(), db, env);
        Val<JSONObject> results = new Val<>("r", new ConfigSnapshot().toJson());
        Val<Long> count = new Val<>("n", 3L);
        store.register(PersistentStore.objectKey, results);
        store.register(PersistentStore.longKey, count);
        store.save();
        wait(1500);
        store.save();
        wait(1500);
        assertTrue(db.pairs.isEmpty()); // the second save moved the run later
        // After the second save the table was still empty at 1500 ms and holds both rows at 1500 +
        // 600 = 2100 ms, so the write runs between those two delays.
        wait(600);
        // every key of the snapshot is "": it collapses to {"": version}
        assertEquals("{\"\":1}", db.pairs.get("r"));
        assertEquals("3", db.pairs.get("n"));
        assertThrows(JSONException.class, () -> ConfigSnapshot.fromJson(new JSONObject(db.pairs.get("r")), env));

        // Both values are cleared first, so the asserted values can only have come from db.pairs.
        results.value = null;
        count.value = null;
        store.loadAll();
        assertEquals(1, results.value.getInt(""));
        assertEquals(Long.valueOf(3), count.value);
    }

    @Test public void failuresAndSwitchesLeaveStoredValues() {
        PersistentStore store = new PersistentStore(new StateLock(), db, env);
        // gone starts out null, so its save deletes the "old" row put under its key below.
        Val<Long> bad = new Val<>("bad", 1L), gone = new Val<>("gone", null);
        Val<JSONArray> list = new Val<>("list", new JSONArray().put(1));
        store.register(PersistentStore.longKey, bad);
        store.register(PersistentStore.longKey, gone);
        store.register(PersistentStore.arrayKey, list);
        db.pairs.put("gone", "old");
        bad.fail = true;
        store.save();
        wait(2000);
        // A single save run sends the failure as one event carrying a SaveFailureReport, and the
        // healthy list value is still written.
        assertEquals(EventType.PERSISTENCE_ERROR, env.events.get(0)[0]);
        assertTrue(env.events.get(0)[1] instanceof SaveFailureReport);
        assertEquals("[1]", db.pairs.get("list"));
        assertFalse(db.pairs.containsKey("gone"));
        db.pairs.put("bad", "x");
        db.pairs.put("list", "{");
        store.loadAll(); // unparsable text is skipped
        // The stored "x" and "{" cannot be parsed, so bad and list keep the values they already
        // held.
        assertEquals(Long.valueOf(1), bad.value);
        assertEquals(1, list.value.length());
        db.pairs.clear();
        // The table is cleared first; neither this save with persist off nor the save after
        // disable() writes a row within its full delay.
        env.persist = false;
        store.save();
        wait(2000);
        env.persist = true;
        store.disable();
        store.save();
        wait(2000);
        assertTrue(db.pairs.isEmpty());
    }
}
