package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The start: setup creates the parts, joins them, and they work against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private final StubServer server = StubServer.start(0);

    @After
    public void tearDown() throws Exception {
        reset();
        server.stop();
    }

    /** Stops the started SDK and clears what the start left in static fields. */
    static void reset() throws Exception {
        Apptimize.disable();
        Settings.sdkDisabled = false;
        Apptimize.callGuard = Apptimize.logger = null;
        Apptimize.dynamicVariables.clear();
        Field ready = WorkerThread.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.setBoolean(null, false);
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
