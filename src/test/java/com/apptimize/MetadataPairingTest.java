/*
 * Runs Runtime's metadata download cycle and PairingManager against a local StubServer whose URLs
 * are set as active through ServerConstants. downloadCycle starts or restarts the runtime, waits
 * up to ten seconds for it to finish and returns the cycle's result. The pairing tests check three
 * things: a code entered on the server starts pairing, a paired manager connects a SyncController
 * once notified, and the prompt behaves in a given way with its preferences.
 */
package com.apptimize;

import static com.apptimize.SyncControllerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Metadata download with fail-over, and pairing, over the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MetadataPairingTest {
    private StubServer server;
    private ServerConstants urls;
    private final Context context = RuntimeEnvironment.getApplication();
    private final DataStore store = new DataStore(context, "app", null, null);
    private final Runtime runtime = Runtime.create(context, store, null, new ApiClient(new HttpClient()));

    @Before
    public void setUp() {
        server = StubServer.start(0);
        // A 50 ms poll interval keeps the server's waits short.
        server.setPollMillis(50);
        urls = new ServerConstants(server.baseUrl());
        ServerConstants.setActive(urls);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Boolean downloadCycle(boolean restart) throws Exception {
        if (restart) {
            runtime.restart();
        } else {
            runtime.start(urls.getMetadataUrls(), "hash");
        }
        // The test fails if the cycle takes longer than ten seconds; getLastResult is that cycle's
        // Boolean outcome.
        assertTrue(runtime.awaitFinish(10_000));
        return runtime.getLastResult();
    }

    @Test
    public void metadataFailsOverToTheNextUrlAndSkipsWhenUnchanged() throws Exception {
        JSONObject document = new JSONObject().put("experiments", 3);
        server.putDocument("/metadata/fallback", document);
        AtomicInteger parsed = new AtomicInteger();
        // Counts every parsed response, to show that the unchanged second cycle is not parsed
        // again.
        runtime.responseHandler = new ResponseHandler() {
            @Override public void handle(JSONObject response) { parsed.incrementAndGet(); }
            @Override public boolean isDone() { return false; }
        };
        assertTrue(downloadCycle(false));
        assertEquals(document.toString(), store.getMetadata().getJson().toString());
        // The primary URL is tried once and the cycle fails over to the fallback, which holds the
        // document.
        assertEquals(1, server.requestCount("/metadata/primary"));
        assertNull(store.getEtag()); // blank header name: the ETag read back with the metadata is null
        assertTrue(downloadCycle(true)); // same document: 304, skipped
        assertEquals(1, parsed.get());
        // The second cycle asks the fallback again and still reports true, without a second parse.
        assertEquals(2, server.requestCount("/metadata/fallback"));
    }

    @Test
    public void metadataCycleFailsWhenEveryUrlFails() throws Exception {
        server.failPath("/metadata/primary");
        server.putDocument("/metadata/fallback", new JSONObject().put("experiments", 1));
        server.failPath("/metadata/fallback");
        // With both URLs failing, the cycle reports false, stores no metadata and tries the
        // fallback once.
        assertFalse(downloadCycle(false));
        assertNull(store.getMetadata());
        assertEquals(1, server.requestCount("/metadata/fallback"));
    }

    @Test
    public void pairingCheckAsksTheServerAndPairingStartsRecording() throws Exception {
        PairingManager pairing = new PairingManager(context, null, "sdk", "api", "app", store, false, true);
        // A code containing a space; the check starts pairing only after the server has that code
        // entered for app.
        pairing.pairingCode.set("a b");
        new PairingCheckTask(pairing).run();
        assertFalse(pairing.pairingStarted.get());
        server.enterPairingCode("app", "a b");
        new PairingCheckTask(pairing).run();
        assertTrue(pairing.pairingStarted.get());

        SyncController sync = new SyncController("app", "client", "App", urls.getSyncUrl(),
                new HttpRequestFactory(new HttpClient()), store, runtime, null, false, false, false);
        // Unpaused, so the controller may connect once the listener is notified.
        sync.setPaused(false);
        // Built with the paired flag true; notifyStateListener tells the sync controller, and
        // await waits until it connects.
        PairingManager paired = new PairingManager(context, null, "sdk", "api", "app", store, true, true);
        paired.setStateListener(sync);
        paired.notifyStateListener();
        await(sync::isConnected);
        // Stopped so its connection does not outlive the test.
        sync.stop();
    }

    @Test
    public void pairingPromptWithBlankPreferenceKeys() {
        PairingManager pairing = new PairingManager(context, null, "sdk", "api", "app", store, false, true);
        AtomicReference<String> shown = new AtomicReference<>();
        CustomerCallback callback = new CustomerCallback() {
            @Override public void onPairingCode(String code) { shown.set(code); }
        };
        pairing.registerCallback(callback);
        assertEquals("", shown.get()); // blank format string: the new code is ""
        try { // blank keys: code, expiry and paired flag share one preference, last written a Boolean
            callback.getListener().onCodeEntered();
            fail();
        } catch (ClassCastException expected) {
        }
        // markPaired persists the paired state, so a manager built afterwards, here from options,
        // reports pairing active.
        PairingManager.markPaired(context);
        assertTrue(new PairingManager(context, null, "sdk", "api", "app", store, new ApptimizeOptions(), null)
                .isPairingActive());
    }
}
