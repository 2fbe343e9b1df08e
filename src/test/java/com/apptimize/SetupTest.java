/*
 * Runs the full SDK start through Apptimize.setup against a StubServer, then checks results,
 * metadata refreshes, persistence, event upload, the watchdog and the kill switch end to end.
 * start() stores a metadata document, runs setup against the server and waits until the DataStore
 * holds that document. await() polls a condition while idling the main looper and fails after ten
 * seconds. reset() clears the static state a start leaves behind. tearDown runs reset() and stops
 * the server after each test, and one test calls reset() between starts to act as a new process
 * over the same files.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The start: setup creates the parts, joins them, and they work against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Each test instance gets its own server on a free port, and tearDown stops it.
     */
    private final StubServer server = StubServer.start(0);

    @After
    public void tearDown() throws Exception {
        reset();
        server.stop();
    }

    /** Stops the started SDK and clears what the start left in static fields. */
    static void reset() throws Exception {
        // disable() runs first, so the running parts stop before the static fields they read are
        // cleared.
        Apptimize.disable();
        Settings.sdkDisabled = false;
        Apptimize.callGuard = Apptimize.logger = null;
        Apptimize.dynamicVariables.clear();
        // WorkerThread's ready flag and DeviceAppInfo's debuggable are private statics, so they
        // are reset through reflection.
        Field ready = WorkerThread.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.setBoolean(null, false);
        ReflectionHelpers.setStaticField(DeviceAppInfo.class, "debuggable", null);
        Settings.ready = false;
        // Restores the period that one test lowers to 50 ms.
        FlushScheduler.periodMillis = 60_000;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition, idles the looper, checks the deadline and then sleeps
        // 20 ms, so a ten-second deadline allows about 500 rounds. The final idle runs whatever
        // the last change posted.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DataStore start(JSONObject metadata) throws Exception {
        server.setPollMillis(100);
        server.putDocument("/metadata/primary", metadata);
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.baseUrl()));
        DataStore store = Apptimize.getCore().getStore();
        // setup() returns before the download completes, so the test waits until the store holds
        // the metadata.
        await(() -> store.getMetadata() != null);
        return store;
    }

    @Test
    public void resultsReachTheStoreTargetingAndTheAppsListeners() throws Exception {
        List<String> heard = new ArrayList<>();
        Settings.ready = true; // the SDK's own log lines are kept
        // a debug build: paired with the dashboard, so the sync link records
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DataStore store = start(new JSONObject().put("n", 1));
        Apptimize.setOnTestEnrollmentChangedListener(info -> heard.add("enrolled " + info.getTestName()));
        Apptimize.setOnExperimentRunListener((test, variant, first) -> heard.add("ran " + test + " " + variant + " " + first));
        // blank keys: the downloaded metadata's results can't be parsed, so none were applied; the download logs it
        assertTrue(store.getResults().getEntriesById().isEmpty());
        assertTrue(LogSink.lines.toList().toString().contains(Runtime.TAG + " \ncom.apptimize.ApptimizeException"));
        // the runtime's cycle told the store of the device's state
        assertEquals(1, store.deviceState.getChanges());

        // This builds a result for test id 5 that sets variable v to 2.5; PostResultsTask hands it
        // to the store's results handler.
        ConfigEntry entry = ResultMapper.buildResult(new ConfigRecord("5", "v", new DoubleValue(5L, 2.5), new ConfigRecord.Info(5L, new JSONObject())));
        ConfigSnapshot results = new ConfigSnapshot(Collections.singletonMap(5L, entry), new ArrayList<ConfigEntry>(), 2);
        new PostResultsTask(store.resultsHandler, results).run();
        // The value can be read as soon as run() returns.
        assertEquals(2.5, Apptimize.getDoubleVariable("v", 0), 0); // applied on the worker
        assertSame(results, store.getResults());
        // The listeners are called asynchronously, so the test waits for both calls.
        await(() -> heard.size() == 2);
        // Enrollment is heard before the run, which names test v, variant 5 and first run true.
        assertEquals(List.of("enrolled v", "ran v 5 true"), heard);

        // targeting sees the values and the fetched keys; the dashboard gets the values' names
        ApptimizeCore core = Apptimize.getCore();
        // The key state is put in directly, so the evaluation context must expose it as session
        // state.
        core.changeManager.keyStates.put("http://127.0.0.1/k", "text");
        EvalContext context = core.changeManager.contextSource.get().lookup(null);
        assertEquals(2.5, context.getValues().get("v"));
        assertEquals("text", context.getSessionState().get("http://127.0.0.1/k"));
        Robolectric.buildActivity(Activity.class).setup(); // in the foreground the dashboard link runs
        core.getSyncController().sendKeys();
        // The test waits until a KEYS message sent by sendKeys() lists the variable's name.
        await(() -> server.messages(StubServer.KEYS).toString().contains("[\"v\"]"));

        // An empty snapshot removes v, so the getter falls back to the default 0 and the test info
        // map empties.
        new PostResultsTask(store.resultsHandler, new ConfigSnapshot()).run();
        assertEquals(0, Apptimize.getDoubleVariable("v", 0), 0);
        assertTrue(Apptimize.getTestInfo().isEmpty()); // unenrolled
    }

    @Test
    public void laterMetadataIsTakenAndRefreshesEnd() throws Exception {
        List<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> states = new ArrayList<>();
        DataStore store = start(new JSONObject().put("n", 1));
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            // Every callback's flag set is recorded in order.
            public void onMetadataStateChanged(EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags) { states.add(flags); }
            public void onApptimizeForegrounded(boolean willRefresh) { }
        });
        server.putDocument("/metadata/primary", new JSONObject().put("n", 2));
        store.refresh();
        await(() -> store.getMetadata().getJson().optInt("n") == 2); // the blank ETag is no reason to skip it
        store.refresh(); // unchanged: the server answers 304
        // Four states means each of the two refreshes so far reported REFRESHING and then
        // UP_TO_DATE, including the one answered with 304.
        await(() -> states.size() == 4);
        server.failPath("/metadata/primary");
        server.failPath("/metadata/fallback");
        store.refresh();
        // With both metadata paths failing, the refresh still reports the same two states.
        await(() -> states.size() == 6);
        // refreshing holds every flag except UP_TO_DATE; upToDate holds every flag except
        // REFRESHING.
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> refreshing = EnumSet.allOf(Apptimize.ApptimizeMetadataStateFlags.class);
        refreshing.remove(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE);
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> upToDate = EnumSet.complementOf(EnumSet.of(Apptimize.ApptimizeMetadataStateFlags.REFRESHING));
        assertEquals(List.of(refreshing, upToDate, refreshing, upToDate, refreshing, upToDate), states);
    }

    /** Whether a watchdog thread of this controller runs. */
    private static boolean watchdogRuns(WatchdogController controller) {
        // Scans every live thread for a Watchdog bound to this controller.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof Watchdog && ((Watchdog) thread).controller == controller && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aDisablingDocumentStopsTheSdkItsWatchdogAndTheNextStart() throws Exception {
        DataStore store = start(new JSONObject().put("n", 1));
        WatchdogController watchdog = Apptimize.getCore().watchdogController;
        Robolectric.buildActivity(Activity.class).setup(); // an activity start starts the watchdog
        assertTrue(watchdogRuns(watchdog));
        // blank keys: {"": true} names this device in the kill switch
        server.putDocument("/metadata/primary", new JSONObject().put("", true));
        store.refresh();
        // The test waits for both the disabled flag and the watchdog thread's end.
        await(() -> Settings.sdkDisabled && !watchdogRuns(watchdog));
        assertNull(Apptimize.getCore());
        // The activity count is unchanged after a new activity starts.
        int activities = store.getActivityCount();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(activities, store.getActivityCount()); // the gate drops the lifecycle events
        assertFalse(watchdogRuns(watchdog));
        // With the static flag cleared, setup still creates no core or worker and downloads no
        // metadata, so the stop outlasts the flag.
        Settings.sdkDisabled = false;
        int downloads = server.requestCount("/metadata/primary");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.baseUrl()));
        assertNull(Apptimize.getCore());
        assertNull(WorkerThread.instance);
        assertEquals(downloads, server.requestCount("/metadata/primary"));
    }

    @Test
    public void aReleaseBuildsLaterLaunchesStayUnstartedAndADebugBuildsStarts() throws Exception {
        start(new JSONObject()); // a release build's first launch stores the client id under the blank key
        for (int launch = 2; launch <= 3; launch++) {
            reset(); // a new process over the same files
            // the pairing check reads a boolean under that key: the start's ClassCastException is logged
            Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.baseUrl()));
            assertNull(Apptimize.getCore());
            // Without a core, the getter returns the given default of 2.5.
            assertEquals(2.5, Apptimize.getDoubleVariable("price", 2.5), 0);
        }
        reset();
        // The same stored files start the SDK once the build is debuggable.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.baseUrl()));
        assertNotNull(Apptimize.getCore());
    }

    /**
     * True when a logged line starts with the error level, a space, this tag and a space, and
     * names StringIndexOutOfBoundsException.
     */
    private static boolean failed(String tag) {
        for (String line : LogSink.lines.toList()) {
            if (line.startsWith(Log.ERROR + " " + tag + " ") && line.contains("StringIndexOutOfBoundsException")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void stateIsPersistedAndEventsRecordedAndUploadedOnTheTimer() throws Exception {
        Settings.ready = true; // the SDK's own log lines are kept
        // A 50 ms flush period makes the timed uploads repeat many times within await's ten
        // seconds.
        FlushScheduler.periodMillis = 50;
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start(new JSONObject());
        ApptimizeCore core = Apptimize.getCore();
        // blank database name: the state's load at initialisation and each timed upload fail, logged
        await(() -> core.entryManager.settingsReady && failed(ApptimizeCore.TAG) && failed(RecordDatabaseHelper.TAG));
        // a server answer completes the session: its event becomes a record, which can't be stored
        Robolectric.buildActivity(Activity.class).setup();
        // Queues a server answer for this client id, which completes the session started by the
        // activity above.
        server.enqueue(core.getSyncController().clientId, new JSONObject());
        await(() -> failed(EntryManager.class.getSimpleName()));
        new PostResultsTask(core.getStore().resultsHandler, new ConfigSnapshot()).run();
        Apptimize.getMetadataState(); // the worker applied the results
        // Two seconds on the looper lets the delayed save of the results run; PersistentStoreTest
        // shows that delay to be under 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(failed(PersistentStore.class.getSimpleName())); // the results' save
        Thread entryThread = null;
        // The last thread named EntryManager is kept.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            entryThread = thread.getName().equals("EntryManager") ? thread : entryThread;
        }
        // The entry thread survives the storage failures.
        assertTrue(entryThread.isAlive());
        Apptimize.disable();
        // disable() leaves the upload queue's private timer field null.
        assertNull(ReflectionHelpers.getField(core.getStore().uploadQueue, "timer")); // the upload timer stopped
    }

    @Test
    public void setupStartsAndJoinsTheParts() throws Exception {
        server.setPollMillis(100);
        server.putDocument("/metadata/primary", new JSONObject().put("n", 1));
        // a debug build: paired with the dashboard, so the sync link records
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.baseUrl()));
        ApptimizeCore core = Apptimize.getCore();
        assertSame(core, Apptimize.instance);
        assertNotNull(WorkerThread.instance);
        assertNotNull(Apptimize.callGuard);
        // The sync URL is the server's base URL plus /sync.
        assertEquals(server.baseUrl() + "/sync", ServerConstants.getActive().getSyncUrl());
        assertEquals("127.0.0.1", ServerDefaults.defaultHost()); // the stop command's built-in host
        assertNotNull(core.pairingManager);
        assertNotNull(core.entryManager);
        assertNotNull(core.changeManager);
        assertNotNull(core.viewBindingManager);
        assertNotNull(core.imageLoader);
        assertNotNull(core.watchdogController);

        Apptimize.setCustomerUserId("u1");
        Apptimize.setDynamicVariable("v", 2.5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test polls up to 50 times at 50 ms each, about 2.5 s, until a sync request arrives
        // and the metadata is stored.
        for (int i = 0; i < 50 && (server.requestCount("/sync") == 0 || core.getStore().getMetadata() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the activity callbacks reach the tracker; the started activity unpaused the sync link
        assertTrue(core.activityTracker.activities.contains(activity));
        assertTrue(server.requestCount("/sync") > 0);
        assertEquals(1, core.getStore().getMetadata().getJson().getInt("n"));
        // the calls queued before the core was initialised ran after it, on the worker
        assertEquals("u1", Apptimize.getString());
        assertEquals(2.5, Apptimize.getDoubleVariable("v", 0), 0);
    }
}
