/*
 * Tests a watchdog controller and three record builders under Robolectric. watchdogs() finds live
 * Watchdog threads by type, and the first test compares snapshots of that set so that threads left
 * by other tests don't count. That test then checks that onActivityStarted starts exactly one
 * watchdog and that, with the main looper never idled, a HANG event reaches the env's event list.
 * It also checks that onBackground ends the thread and how captureThreadDump splits threads by id.
 * The second test builds records and checks their JSON fields.
 */
package com.apptimize;

import static com.apptimize.SyncControllerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hang watchdog, and the record builders. */
@RunWith(RobolectricTestRunner.class)
public class WatchdogBuilderTest {

    /**
     * Thread.getAllStackTraces lists only live threads, so a watchdog that has finished drops out
     * of this set.
     */
    static Set<Thread> watchdogs() {
        Set<Thread> out = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof Watchdog) out.add(thread);
        }
        return out;
    }

    @Test
    public void watchdogRunsInForegroundAndReportsAStall() throws Exception {
        Set<Thread> before = watchdogs(); // other tests' set-ups may leave theirs running
        C2Env env = new C2Env();
        WatchdogController controller = new WatchdogController(env, new WatchdogConfig() {
            @Override public void attach(ActivityListener listener) { }
            @Override public boolean isEnabled() { return false; } // starts in the background
        });
        // While isEnabled is false, constructing the controller must start no watchdog, so the
        // current set may hold only threads already present before.
        assertTrue(before.containsAll(watchdogs()));
        controller.onActivityStarted(null);
        Set<Thread> started = watchdogs();
        // Removing the earlier snapshot leaves just the threads started by onActivityStarted, and
        // exactly one is expected.
        started.removeAll(before);
        assertEquals(1, started.size());
        Thread watchdog = started.iterator().next();
        // main looper not idled: the ping stays pending, a stall after 5 s
        await(() -> !env.events.isEmpty());
        // Each env.events entry is an array holding the event type at index 0 and the reported
        // Throwable at index 1.
        assertEquals(EventType.HANG, env.events.get(0)[0]);
        assertTrue(((Throwable) env.events.get(0)[1]).getMessage().startsWith("Main thread did not respond within 5000 ms"));
        controller.onBackground();
        // The join is capped at 5 s, so a watchdog that ignores onBackground fails the next
        // assertion instead of blocking the test forever.
        watchdog.join(5_000);
        assertFalse(watchdog.isAlive());

        // Only the current thread's id is passed, so its stack goes into the dependency dump and
        // not the other dump. That stack is recognisable because it is inside captureThreadDump at
        // the time.
        ThreadDump dump = WatchdogController.captureThreadDump(Set.of(Thread.currentThread().getId()));
        assertTrue(dump.getDependencyDump().contains("captureThreadDump"));
        assertFalse(dump.getOtherDump().contains("captureThreadDump"));
    }

    /**
     * Minimal concrete builder for the generic IdListBuilder; self() returning this lets the
     * chained setters below keep the Ids type.
     */
    static class Ids extends IdListBuilder<Ids> {
        Ids() { super(RecordType.STRING_KEYED); }
        @Override protected Ids self() { return this; }
    }

    @Test
    public void buildersBuildTheRecordsTheyDescribe() throws Exception {
        // The cast makes the map's value type Object, matching the Map<String, Object> that params
        // expects.
        Map<String, Object> params = Collections.singletonMap("x", (Object) 1);
        JSONObject event = new FilteredRecordBuilder(RecordType.EXPERIMENT_SUMMARY).setName("tap")
                .setFilter(new ViewFilter("button")).setParams(params).build().toJson();
        assertEquals("tap", event.getString("name"));
        assertEquals("button", event.getString("filter"));
        assertEquals(1, event.getJSONObject("params").getInt("x"));
        assertEquals("EXPERIMENT_SUMMARY", event.getString("type"));
        JSONObject tagged = new TaggedRecordBuilder(RecordType.STRING_KEYED).setName("open").build().toJson();
        assertEquals("open", tagged.getString("name"));
        // Without a setParams call, the built record writes no "params" key at all.
        assertFalse(tagged.has("params"));
        JSONObject ids = new Ids().setIds(Set.of(3L, 1L)).setItems(List.of(new ItemSpec(5, 6)))
                .setOptions(params).build().toJson();
        // The ids are given as {3, 1} and come out as [1,3], so the builder emits them sorted
        // ascending whatever order Set.of iterates in.
        assertEquals("[1,3]", ids.getJSONArray("ids").toString());
        assertEquals(1, ids.getJSONArray("items").length());
    }
}
