/*
 * Runs the Apptimize facade's tasks and fetchers through WorkerThread against a real ApptimizeCore
 * backed by a DataStore. Tasks run before InitTask are held and then released in their original
 * order. The core, instance, call guard, logger, offline flag, dynamic variables and
 * WorkerThread's ready flag are all static, so reset clears every one of them after each test, or
 * the next test would start from leftover state. settle waits for queued work and for what that
 * work queues in turn.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Log;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubserver.StubServer;

/** The facade's outer tasks and fetchers, through the worker thread, against a real core. */
@RunWith(RobolectricTestRunner.class)
public class CoreTasksTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ApptimizeOptions options = new ApptimizeOptions();
    private final WorkerThread worker = new WorkerThread();
    private final DataStore store = new DataStore(ctx, "key", null, null);
    private StubServer server;

    @Before
    public void startWorker() throws Exception {
        worker.start();
    }

    @After
    public void reset() throws Exception {
        worker.stop();
        // ready is a static field, so it is set with a null target through reflection; clearing it
        // makes the next test's tasks wait for InitTask again.
        Field ready = WorkerThread.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.setBoolean(null, false);
        Apptimize.core = Apptimize.instance = null;
        Apptimize.callGuard = Apptimize.logger = null;
        Apptimize.offline = false;
        Apptimize.dynamicVariables.clear();
        if (server != null) server.stop();
    }

    private void useCore(SyncController sync) {
        // The facade's core and instance fields point to one object; sync may be null when a test
        // needs no sync connection.
        Apptimize.core = Apptimize.instance = new ApptimizeCore(ctx, "key", options, store, sync, null, null);
    }

    /** Waits for the worker: what is queued now and what that queues. */
    private static void settle() {
        // The first call returns once everything queued before it has run; the second covers work
        // queued during that first pass.
        WorkerThread.runAndWait(() -> { });
        WorkerThread.runAndWait(() -> { });
    }

    @Test
    public void initReleasesEnqueuedTasksInOrder() {
        useCore(null);
        // Before init nothing reaches the store; afterwards both user ids are applied in order, so
        // the last one, "second", wins.
        new SetCustomerUserTask("first").run();
        new DynamicVariableSetter("dv", 2.5).run();
        new SetCustomerUserTask("second").run();
        settle();
        assertNull(store.getUserId());
        assertFalse(Apptimize.dynamicVariables.containsKey("dv"));

        new InitTask().run();
        settle();
        assertEquals("second", store.getUserId());
        assertEquals("second", new StringFetcher().fetch());
        // The fetcher returns the stored 2.5 instead of its default of 1.0.
        assertEquals(2.5, new DoubleFetcher(1.0, "dv", options).fetch(), 0);
    }

    @Test
    public void forcedVariantAndReadsReachTheCore() throws Exception {
        useCore(null);
        new InitTask().run();
        settle();
        // The forced variant id 7 lands in the store's forced variants.
        new VariantTask(7L).run();
        settle();
        assertTrue(store.getForcedVariants().contains(7L));

        // Once the store records enrolment in variant 7, TestInfoFetcher reports it under its
        // experiment name "exp".
        store.onEnrolled(new Variant(null, null, 7L, 1L, "exp", null, "var", null, null, 0, 0));
        Map<String, ApptimizeTestInfo> info = new TestInfoFetcher(options).fetch();
        assertEquals("var", info.get("exp").getVariantName());
        // The flags stay empty until metadata is applied; after apply with the last argument true
        // they read AVAILABLE and UP_TO_DATE.
        assertEquals(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class), new MetadataFlagsFetcher().fetch());
        store.apply(Metadata.parse(new JSONObject(), null), "h", "e", true);
        assertEquals(EnumSet.of(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE, Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE),
                new MetadataFlagsFetcher().fetch());
        assertEquals(store.getUserAttributes(), new FetchWrapper().fetch());
    }

    @Test
    public void withoutCoreTasksWarnAndFetchersKeepDefaults() {
        // Without a core each task logs one warning, two in all, and the fetchers return their
        // defaults: the given double, and null for the string and the map.
        new InitTask().run();
        settle();
        ShadowLog.clear();
        new SetCustomerUserTask("u").run();
        new VariantTask(3L).run();
        settle();
        long warnings = ShadowLog.getLogs().stream().filter(l -> l.type == Log.WARN).count();
        assertEquals(2, warnings);
        assertEquals(4.0, new DoubleFetcher(4.0, "x", options).fetch(), 0);
        assertNull(new StringFetcher().fetch());
        assertNull(new FetchWrapper().fetch());
    }

    @Test
    public void killSwitchSkipsTheWork() {
        useCore(null);
        new InitTask().run();
        settle();
        // The same lambda goes into both fields and returns true for every call, so every task
        // below is skipped and the fetchers fall back to defaults; the string fetcher gives ""
        // here rather than null.
        Apptimize.callGuard = Apptimize.logger = (level, tag, msg) -> true;
        new SetCustomerUserTask("skipped").run();
        new DynamicVariableSetter("dv", 1.0).run();
        // The offline task is skipped too, so the flag stays false.
        new SetOfflineTask(true).run();
        new VariantTask(9L).run();
        settle();
        assertNull(store.getUserId());
        assertFalse(Apptimize.dynamicVariables.containsKey("dv"));
        assertFalse(Apptimize.offline);
        assertTrue(store.getForcedVariants().isEmpty());
        assertEquals(5.0, new DoubleFetcher(5.0, "dv", options).fetch(), 0);
        assertEquals("", new StringFetcher().fetch());
    }

    @Test
    public void offlineClosesAndReopensTheSyncConnection() throws Exception {
        // A 50 ms poll interval keeps the reconnect quick enough for awaitConnected.
        server = StubServer.start(0);
        server.setPollMillis(50);
        SyncController sync = new SyncController("key", "client", "app", new ServerConstants(server.baseUrl()).getSyncUrl(),
                new HttpRequestFactory(new HttpClient()), store, null, null, false, true, false);
        useCore(sync);
        new InitTask().run();
        settle();
        sync.setPaused(false); // the app came to the foreground
        awaitConnected(sync);

        // Going offline closes the connection by the time the worker settles; going back online
        // reconnects asynchronously, so the test waits for it.
        new SetOfflineTask(true).run();
        settle();
        assertTrue(Apptimize.offline);
        assertFalse(sync.isConnected());

        new SetOfflineTask(false).run();
        settle();
        assertFalse(Apptimize.offline);
        awaitConnected(sync);
    }

    private static void awaitConnected(SyncController sync) throws InterruptedException {
        // Polls every 25 ms, up to 200 times, which is about five seconds.
        for (int i = 0; i < 200 && !sync.isConnected(); i++) Thread.sleep(25);
        assertTrue(sync.isConnected());
    }
}
