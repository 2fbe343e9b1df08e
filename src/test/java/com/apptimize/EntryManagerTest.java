/*
 * Drives EntryManager, which runs tasks that add records, apply a whitelist, clear state and mark
 * readiness, and which uploads stored records to a local StubServer. The manager runs tasks on the
 * main looper, so every assertion comes after run(), which idles that looper. C2Env supplies the
 * SDK context, event hub, settings and task hooks from one object whose enabled flag the tests
 * toggle. C2Mem keeps the records in memory, keyed by id. The first test checks that the record
 * database helper itself throws on every access.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.*;
import java.util.concurrent.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EntryManagerTest {
    /**
     * Port 0 lets the server pick a free port; baseUrl then builds the upload URL handed to the
     * manager.
     */
    StubServer server = StubServer.start(0);
    C2Env env = new C2Env();
    C2Mem db = new C2Mem();
    EntryManager manager = new EntryManager(env, db, Looper.getMainLooper(), new ServerConstants(server.baseUrl()).getUploadUrl());

    @After public void stop() { server.stop(); }
    /**
     * Posts an add for a request named n; nothing is stored until run() idles the looper.
     */
    void add(String n) { manager.post(new AddEntryTask(manager, StringKeyedRequest.createRequest().setName(n), db)); }

    void run() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test public void recordDatabaseCannotOpenWithBlankName() {
        StoreHandle h = RecordDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), DatabaseType.PRIMARY, TaskExecutors.background);
        // getInstance returns the same handle even with null arguments, so the first call's handle
        // is reused.
        assertSame(h, RecordDatabaseHelper.getInstance(null, DatabaseType.PRIMARY, null));
        // the database name is "": every access throws
        assertThrows(StringIndexOutOfBoundsException.class, h::getStore);
        // readAll answers an empty list instead of throwing.
        assertTrue(h.getReader().readAll().isEmpty()); // the read logs its failure
        assertThrows(StringIndexOutOfBoundsException.class, () -> new PersistentStore(new StateLock(), h, env).loadAll());
    }

    @Test public void uploadPostsRecordsAndDeletesAccepted() throws Exception {
        add("a");
        manager.upload();
        run();
        // Until a MarkReadyTask has run, upload sends nothing.
        assertEquals(0, server.requestCount("/records")); // settings not ready yet
        manager.post(new MarkReadyTask(manager));
        // While /records fails, the upload is attempted but the record must stay in db so it can
        // be sent later.
        server.failPath("/records");
        manager.upload();
        run();
        assertEquals(1, db.count()); // 500: nothing deleted
        server.restorePath("/records");
        env.enabled = false;
        manager.upload();
        run();
        // The count stays at the one failed request: with enabled false, upload does not contact
        // the server.
        assertEquals(1, server.requestCount("/records")); // disabled SDK uploads nothing
        env.enabled = true;
        add("b");
        manager.upload();
        run();
        JSONObject a = server.records().get(0);
        // Both a and b arrive, a first, and accepted records are deleted from db.
        assertEquals(2, server.records().size());
        assertEquals("a", a.getString("")); // the name goes under the blank key
        assertEquals(0, db.count());
    }

    @Test public void entriesAreParkedFilteredAndCleared() {
        // While disabled, an add is held back instead of written; it is written together with the
        // next add once enabled.
        env.enabled = false;
        add("parked");
        run();
        assertEquals(0, db.count());
        env.enabled = true;
        add("b");
        run();
        assertEquals(2, db.count()); // parked entry recorded with the next one
        // With only EXPERIMENT_SUMMARY allowed, the named entry c is dropped and the summary
        // request is stored, taking the count from 2 to 3.
        manager.post(new ApplyWhitelistTask(manager, Collections.singleton(RecordType.EXPERIMENT_SUMMARY)));
        add("c");
        manager.post(new AddEntryTask(manager, ExperimentSummaryRequest.createRequest(), db));
        run();
        assertEquals(3, db.count());
        env.enabled = false;
        add("dropped");
        run();
        // ClearStateTask drops both the entry parked while disabled and the whitelist, so d is
        // stored and the count reaches 4.
        manager.post(new ClearStateTask(manager));
        env.enabled = true;
        add("d");
        run();
        assertEquals(4, db.count()); // whitelist and parked entries cleared
        // A latch already at zero: AwaitLatchTask returns at once and pendingLatch is cleared.
        CountDownLatch latch = new CountDownLatch(0);
        manager.pendingLatch.set(latch);
        manager.post(new AwaitLatchTask(manager, latch));
        run();
        assertNull(manager.pendingLatch.get());
        // runAsync runs the task on a common-pool thread, where it throws IllegalStateException;
        // join wraps that in CompletionException.
        Throwable off = assertThrows(CompletionException.class, CompletableFuture.runAsync(new MarkReadyTask(manager))::join);
        assertTrue(off.getCause() instanceof IllegalStateException); // tasks run on the manager's thread only
    }
}

/**
 * Answers every SDK interface the manager asks for with this same object. track, dispatch and the
 * error reporter all append type and payload pairs to events. isEnabled and isPersistenceEnabled
 * read the two mutable flags. runTask runs inline, and createTask builds tasks bound to the main
 * looper.
 */
final class C2Env implements SdkContext, EventHub, SdkSettings, TaskFactory, BlockingTaskRunner {
    boolean enabled = true, persist = true;
    final List<Object[]> events = new ArrayList<>();
    public EventHub getEventTracker() { return this; }
    public EventHub getEventDispatcher() { return this; }
    public EventHub getEventBus() { return this; }
    /**
     * A method reference to post, so reported errors appear in events like any other event.
     */
    public ErrorReporter getErrorReporter() { return this::post; }
    public ThreadDispatcher getDispatcher() { return null; }
    public SdkSettings getSettings() { return this; }
    public SdkSettings getStorageSettings() { return this; }
    public TaskFactory getTaskFactory() { return this; }
    public BlockingTaskRunner getTaskRunner() { return this; }
    public SessionInfo getSessionInfo() { return null; }
    public void track(EventType t) { post(t, null); }
    public void track(EventType t, Map<String, String> p) { post(t, p); }
    public void dispatch(EventType t, Object p) { post(t, p); }
    public void post(EventType t, Object p) { events.add(new Object[] {t, p}); }
    public boolean isEnabled() { return enabled; }
    public boolean isPersistenceEnabled() { return persist; }
    public DebouncedTask createTask(Runnable r) { return new DebouncedTask(r, Looper.getMainLooper()); }
    public void runTask(Runnable r) { r.run(); }
}

/** In place of the record database, which cannot open with its blank name "". */
final class C2Mem implements StoreHandle, StoreAccess, RecordReader, StoreReader, StoreWriter {
    /**
     * Key-value pairs behind get, put and remove.
     */
    final Map<String, String> pairs = new HashMap<>();
    /**
     * A TreeMap, so readAll returns records in ascending id order.
     */
    final Map<Long, JSONObject> rows = new TreeMap<>();
    public void recreate() {}
    public StoreAccess getStore() { return this; }
    public RecordReader getReader() { return this; }
    public StoreReader openReader() { return this; }
    public StoreWriter openWriter() { return this; }
    public void addRecords(List<StoredRecord> rs) {
        // A JSON failure becomes an AssertionError so the test fails at the write.
        for (StoredRecord r : rs) try { rows.put(r.id, r.toJson()); } catch (JSONException e) { throw new AssertionError(e); }
    }
    /**
     * optLong answers 0 for a record without an id, so such a record removes the row with id 0 if
     * one exists.
     */
    public void deleteRecords(List<JSONObject> rs) { for (JSONObject r : rs) rows.remove(r.optLong("id")); }
    public List<JSONObject> readAll() { return new ArrayList<>(rows.values()); }
    public int count() { return rows.size(); }
    public JSONObject latest() { return null; }
    public String get(String key) { return pairs.get(key); }
    public void put(String key, String value) { pairs.put(key, value); }
    public void remove(String key) { pairs.remove(key); }
    public void finish() {}
    public void commit() {}
    public void close() {}
}
