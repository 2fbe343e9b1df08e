/*
 * Tests the tasks that feed a DataStore, plus PrefixedMap and the MainThreadBreadcrumbs record
 * cache. The store's flush scheduler and refresh callback append "flush" and "refresh" to ran, and
 * mark tasks append their own name, so ran records the order of every side effect.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTasksTest {
    List<String> ran = new ArrayList<>();
    DataStore store = new DataStore(RuntimeEnvironment.getApplication(), "k",
            new FlushScheduler(() -> ran.add("flush")), () -> ran.add("refresh"));

    Task mark(String s) { return new Task() { public void run() { ran.add(s); } }; }

    @Test public void resultsMetadataAndPreprocessorsReachTheStore() throws Exception {
        // Registers the store for results through the runtime; ApplyResultsTask also runs its
        // callback, and PostResultsTask goes through ResultsHandler, which runs its save callback.
        Runtime.create(null, store, null, null); // the results reach the store through its session listener
        ConfigSnapshot a = new ConfigSnapshot(), b = new ConfigSnapshot();
        new ApplyResultsTask(store, a, mark("cb")).run();
        assertSame(a, store.getResults());
        new PostResultsTask(new ResultsHandler(store, null, null, null, () -> ran.add("saved")), b).run();
        assertSame(b, store.getResults());
        JSONObject j = new JSONObject();
        Metadata m1 = Metadata.parse(j, null), m2 = Metadata.parse(j, null);
        // With the same url hash and etag, a false last argument keeps the current metadata and
        // true replaces it.
        new ApplyMetadataTask(store, m1, "h", "e", false).run();
        new ApplyMetadataTask(store, m2, "h", "e", false).run();
        assertSame(m1, store.getMetadata()); // same url hash and etag: kept
        new ApplyMetadataTask(store, m2, "h", "e", true).run();
        assertSame(m2, store.getMetadata());
        new RunRefreshTask(store).run();
        new ReloadTask(() -> ran.add("reload")).run();
        // Idling the main looper lets any work these tasks posted finish before the chain runs.
        shadowOf(Looper.getMainLooper()).idle();
        class Link implements DispatchListener<MetadataSnapshot> {
            String name;
            Link(String n) { name = n; }
            /**
             * Each link records its name and then calls next, so link 1 hands over to link 2 and
             * only the last one reaches the final callback.
             */
            public void dispatchStart(MetadataSnapshot s, Task next) { ran.add(name); next.run(); }
            public void dispatchEnd(MetadataSnapshot s, Task next) {}
        }
        PreprocessorChain chain = new PreprocessorChain(new Link("1"), new PreprocessorChain(new Link("2"), null));
        new ProcessAndCallbackTask(chain, mark("done"), new MetadataSnapshot(null)).run();
        assertEquals(Arrays.asList("cb", "saved", "refresh", "reload", "1", "2", "done"), ran); // preprocessors in order
    }

    @Test public void lifecycleMovesTimerCountAndUploads() {
        // Started and resumed each raise the activity count, to 2 here; backgrounding sets it to
        // 0, and by then refresh and flush have each run once.
        LifecycleListener l = new LifecycleListener(store);
        l.onActivityStarted(null);
        l.onActivityResumed(null);
        assertEquals(2, store.getActivityCount());
        l.onBackgrounded();
        assertEquals(0, store.getActivityCount()); // no activity is left in the background
        assertEquals(Arrays.asList("refresh", "flush"), ran);
        store.explicitEnableRequired = true;
        l.onActivityStarted(null);
        assertEquals(2, ran.size()); // no refresh for an activity not explicitly enabled
        // With the store disabled, backgrounding leaves the count at 1, from the start just
        // before.
        store.disabled = true;
        l.onBackgrounded();
        assertEquals(1, store.getActivityCount());
    }

    @Test public void prefixedValuesMergeFilterAndRemove() {
        PrefixedMap map = new PrefixedMap();
        KeyPrefix p = new KeyPrefix("p.");
        // mergeValues returns true only when the map changes, so merging the same value again
        // returns false.
        assertTrue(map.mergeValues(p, Collections.singletonMap("a", 1)));
        assertFalse(map.mergeValues(p, Collections.singletonMap("a", 1)));
        assertTrue(map.mergeValues(KeyPrefix.DEFAULT, Collections.singletonMap("b", 2)));
        // Keys are stored with their prefix; getUnqualifiedValues returns only one prefix's
        // entries with the prefix stripped.
        assertEquals(Collections.singletonMap("a", 1), map.getUnqualifiedValues(p));
        assertTrue(map.mergeValues(PrefKeys.current, Collections.singletonMap("c", 3)));
        // the filter keeps what the SDK did not set itself
        assertEquals(new HashSet<>(Arrays.asList("p.a", "b")), map.filterValues(PrefixedMap.createFilter()).keySet());
        KeyPrefix q = new KeyPrefix("q.");
        for (String key : map.getReadOnlyView().keySet()) { // a reader's view is a copy: a merge does not break it
            map.mergeValues(q, Collections.singletonMap(key, 0));
        }
        map.removeKeys(q);
        map.removeKeys(PrefKeys.current);
        // Merging null removes the key and counts as a change; after the q and current keys are
        // removed, only "b" from the default prefix is left.
        assertTrue(map.mergeValues(p, Collections.singletonMap("a", null)));
        assertEquals("{\"b\":2}", map.toJson().toString());
        map.removeKeys(KeyPrefix.DEFAULT);
        assertEquals(0, map.toJson().length());
    }

    @Test public void recordCacheEvictsEldestUnreferenced() {
        // Each post gets a record id counting from 1, so "held" is 1; it is never finished inside
        // the loop, which posts and finishes max+1 more.
        MainThreadBreadcrumbs h = new MainThreadBreadcrumbs();
        int max = MainThreadBreadcrumbs.maxCacheSize;
        h.post(mark("held"));
        for (int i = 0; i <= max; i++) {
            h.post(mark("t"));
            h.finish();
        }
        assertEquals(max + 2, h.cache.size()); // eldest still referenced
        // This finish releases "held", so the next insert evicts it as the eldest unreferenced
        // record and the size stays at max+2.
        h.finish();
        h.post(mark("t"));
        assertEquals(max + 2, h.cache.size()); // one evicted per insert
        assertFalse(h.cache.containsKey(1L));
    }
}
