/*
 * Runs a SyncController against a local StubServer that polls every 50 ms. The tests check when
 * the controller opens a session, how it handles the commands the server queues, and that reports
 * made while the server fails still arrive once it works again. setUp builds a DataStore whose
 * refresh callback increments refreshes, creates the Runtime over that store, and begins the
 * controller; tearDown stops both. The connection runs off the test thread, so assertions either
 * poll with await or wait a fixed time before checking that nothing happened.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The dashboard connection, its commands and reports, over the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncControllerTest {
    private StubServer server;
    /**
     * Counts calls to the store's refresh callback, so a test can tell which command ran it.
     */
    private final AtomicInteger refreshes = new AtomicInteger();
    private DataStore store;
    private SyncController sync;

    /**
     * Checks the condition every 20 ms for up to ten seconds and fails with "timed out" after
     * that; a condition that already holds returns without any sleep.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Before
    public void setUp() {
        // Port 0 makes the server pick a free port, and baseUrl then gives the address the
        // controller uses.
        server = StubServer.start(0);
        server.setPollMillis(50);
        Context context = RuntimeEnvironment.getApplication();
        store = new DataStore(context, "app", null, refreshes::incrementAndGet);
        Runtime runtime = Runtime.create(context, store, null, new ApiClient(new HttpClient()));
        sync = new SyncController("app", "client", "App", new ServerConstants(server.baseUrl()).getSyncUrl(),
                new HttpRequestFactory(new HttpClient()), store, runtime, null, false, false, false);
        // begin() starts the controller, but it connects only once the recording, paused and
        // opted-out flags allow it.
        sync.begin();
    }

    @After
    public void tearDown() {
        sync.stop();
        server.stop();
    }

    @Test
    public void connectsOnlyWhileUnpausedRecordingAndNotOptedOut() throws Exception {
        sync.setPaused(false); // not recording yet
        sync.setOptedOut(true);
        sync.setRecording(true);
        // A fixed wait rather than await: while opted out, no request reaches /sync even though
        // the controller is recording and unpaused.
        Thread.sleep(300);
        assertEquals(0, server.requestCount("/sync"));
        sync.setOptedOut(false);
        await(sync::isConnected);
        assertEquals(1, server.sessions("client").size());
        sync.setPaused(true);
        // Pausing drops the connection at once, without waiting for a poll.
        assertFalse(sync.isConnected());
        sync.setPaused(false); // a new session
        await(() -> server.sessions("client").size() == 2 && sync.isConnected());
        sync.setRecording(false);
        assertFalse(sync.isConnected());
        // After stop, setting recording again does not reconnect, so the session count stays at
        // two.
        sync.stop();
        sync.setRecording(true); // stopped for good
        Thread.sleep(300);
        assertFalse(sync.isConnected());
        assertEquals(2, server.sessions("client").size());
    }

    @Test
    public void serverCommandsRefreshOrReset() throws Exception {
        AtomicInteger handlerRefreshes = new AtomicInteger();
        sync.setCommandHandler(new CommandHandler() {
            @Override public void refresh() { handlerRefreshes.incrementAndGet(); }
            @Override public void handlePreview(JSONObject o) { }
            @Override public void handleUpdate(JSONObject o) { }
            @Override public void handleHighlight(JSONObject o) { }
            @Override public void handleCapture(JSONObject o) { }
            @Override public void handleChanges(JSONObject o) { }
            @Override public void handleClear(JSONObject o) { }
        });
        sync.setRecording(true);
        sync.setPaused(false);
        await(sync::isConnected);
        // Blank command names: an object without a non-empty "" value takes the first branch, refresh.
        server.enqueue("client", new JSONObject());
        // An empty command object runs the store's refresh callback and the handler's refresh once
        // each, on the same session.
        await(() -> refreshes.get() == 1 && handlerRefreshes.get() == 1);
        assertEquals(1, server.sessions("client").size());
        // Any other name matches no branch: the connection resets into a new session.
        server.enqueue("client", new JSONObject().put("", "connected"));
        await(() -> server.sessions("client").size() == 2);
        // Resetting into a new session does not run the refresh callback again.
        assertEquals(1, refreshes.get());
    }

    @Test
    public void reportsReachTheServerAfterAFailedRoundTrip() throws Exception {
        // /sync fails until it is restored, so the reports below are made while the controller
        // cannot connect.
        server.failPath("/sync");
        sync.setRecording(true);
        sync.setPaused(false);
        // Waiting for at least one failed request makes sure the reports follow a failed round
        // trip.
        await(() -> server.requestCount("/sync") > 0);
        sync.sendKeys();
        sync.sendEvent("tap", new ViewFilter("button"), Collections.singletonMap("x", (Object) 1));
        // An empty batch with a null second argument is still sent: it is the message the final
        // wait looks for.
        sync.sendEventBatch(Collections.emptyList(), null);
        sync.sendMessage("hello"); // queued until "connected", which blank names never reach
        assertFalse(sync.isConnected());
        server.restorePath("/sync");
        // Once the path is restored, the batch arrives and the controller connects; the keys and
        // event queued before are delivered as well.
        await(() -> server.messages(StubServer.BATCH).size() == 1 && sync.isConnected());
        // Blank keys: each object keeps only its last value under "".
        assertEquals("{\"\":[]}", server.messages(StubServer.KEYS).get(0).toString());
        assertEquals("{\"\":{\"\":{\"x\":1}}}", server.messages(StubServer.EVENT).get(0).toString());
        assertEquals(0, server.messages(StubServer.MESSAGE).size());
        // The recovered connection is a single session, so the failed attempts opened none.
        assertEquals(1, server.sessions("client").size());
    }

    @Test
    public void refreshCommandReappliesTheBoundViews() throws Exception {
        // Starts the whole SDK with a stored variant that sets the TextView's left padding to 20.
        try (ViewBindingTest.Started s = new ViewBindingTest.Started("{'class':'android.widget.TextView','paddingLeft':20}")) {
            s.store("{'class':'android.widget.TextView','paddingLeft':30}");
            shadowOf(Looper.getMainLooper()).idle();
            // Storing a new variant with padding 30 does not apply it by itself: after idling, the
            // TextView still has 20.
            assertEquals(20, s.text.getPaddingLeft());
            // An empty command takes the refresh branch, which applies the stored variant to the
            // bound views again and turns the padding into 30.
            s.server.enqueue(s.core.getSyncController().clientId, new JSONObject());
            s.await(() -> s.text.getPaddingLeft() == 30);
        }
    }

    @Test
    public void triggersOfBoundViewsReachTheServerAsEvents() throws Exception {
        try (ViewBindingTest.Started s = new ViewBindingTest.Started("{'class':'android.widget.TextView','triggers':{'':'seen'}}")) {
            s.await(() -> s.server.messages(StubServer.EVENT).size() == 1); // the first resume: the TextView
            // both lifecycle events are blank, so the trigger of event "" fires on pause and on resume, on the
            // TextView and on the list's three items, TextViews bound since
            s.activity.pause().resume();
            // Nine events: one from the first resume, plus pause and resume on each of the four
            // TextViews, 1 + 2 × 4 = 9.
            s.await(() -> s.server.messages(StubServer.EVENT).size() == 9);
            // blank keys: the event keeps only its (empty) parameters
            assertEquals("{\"\":{\"\":{}}}", s.server.messages(StubServer.EVENT).get(2).toString());
        }
    }
}
