/*
 * Tests KillSwitch, which applies a per-device disable configuration and persists it for later
 * instances. It also gates lifecycle callbacks through GatedActivityListener and flushes a
 * DEVICE_DISABLED event into C2Env's event list. Settings.sdkDisabled is a static the switch sets,
 * so reset clears it after each test. The remaining tests show where the marker and cache files
 * resolve and how KeyValueStore keeps typed values.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.app.Application;
import java.io.File;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KillSwitchTest {
    Application app = RuntimeEnvironment.getApplication();
    C2Env env = new C2Env();
    ApptimizeOptions.LogLevel info = ApptimizeOptions.LogLevel.INFO;

    @After public void reset() { Settings.sdkDisabled = false; }

    @Test public void killSwitchGatesEventsAndStaysOn() throws Exception {
        // Built with both booleans true; the last check of this test shows that false for both
        // gates at once.
        KillSwitch cache = new KillSwitch(app, env, true, true);
        List<String> seen = new ArrayList<>();
        GatedActivityListener gate = new GatedActivityListener(cache, new AppLifecycleListener() {
            public void onBackgrounded() { seen.add("app"); }
            public void onActivityStarted(android.app.Activity a) { seen.add("in"); }
            public void onActivityResumed(android.app.Activity a) { seen.add("out"); }
        });
        assertTrue(cache.isUsable());
        gate.onBackgrounded();
        // Before the switch is on, logMessage answers false; afterwards it answers true.
        assertFalse(cache.logMessage(info, "t", "m"));
        // A label list naming another device leaves the switch off.
        cache.applyConfig(new JSONObject().put("", new JSONArray().put("other")));
        assertFalse(cache.isEnabled());
        // the label and every key are "": {"": true} names this device
        cache.applyConfig(new JSONObject().put("", true));
        assertTrue(cache.isEnabled() && Settings.sdkDisabled);
        // Clearing the flag by hand shows that a second enabling config does not set it again.
        Settings.sdkDisabled = false;
        cache.applyConfig(new JSONObject().put("", true));
        assertFalse(Settings.sdkDisabled); // the facade is told once
        gate.onBackgrounded();
        gate.onActivityStarted(null);
        gate.onActivityResumed(null);
        // Two onBackgrounded calls and two activity calls leave one "app" entry: once enabled, the
        // activity start and resume callbacks are not forwarded.
        assertEquals(Arrays.asList("app"), seen);
        assertTrue(cache.logMessage(info, "t", "m"));

        // A new instance finds the enabled state persisted by the previous one but is not usable;
        // flushing then posts exactly one DEVICE_DISABLED event.
        KillSwitch next = new KillSwitch(app, env, true, true);
        assertTrue(next.isEnabled());
        assertFalse(next.isUsable());
        next.flushEvents(env);
        assertEquals(1, env.events.size());
        assertEquals(EventType.DEVICE_DISABLED, env.events.get(0)[0]);
        assertTrue(new KillSwitch(app, env, false, false).isEnabled()); // secondary process: gated at once
    }

    @Test public void markerFilesAreTheDirectoriesThemselves() throws Exception {
        // A file in filesDir that cleanStaleFiles is expected to remove.
        File stale = new File(app.getFilesDir(), "other.txt");
        assertTrue(stale.createNewFile());
        KillSwitch cache = new KillSwitch(app, env, true, true);
        // every file name is "": the marker is filesDir and the crash file is cacheDir
        assertEquals(app.getFilesDir().getAbsolutePath(), cache.getConfigPath(app));
        // writeCacheFile answers false and readCacheFile null, and flushEvents then posts nothing.
        assertFalse(cache.writeCacheFile("x"));
        assertNull(cache.readCacheFile());
        cache.flushEvents(env);
        assertTrue(env.events.isEmpty());
        KillSwitch.cleanStaleFiles(app, env);
        assertFalse(stale.exists()); // blank prefixes match every file; reading consumes it
    }

    @Test public void preferencesKeepTypedValuesAndShareTheBlankKey() throws Exception {
        KeyValueStore kv = KeyValueStore.getInstance();
        // getDate returns the default when nothing is stored. A stored date reads back through
        // getLong as its milliseconds, and reading it as a boolean throws ClassCastException.
        assertEquals(new Date(5), kv.getDate(app, "d", new Date(5)));
        kv.putDate(app, "d", new Date(7));
        assertEquals(new Date(7), kv.getDate(app, "d", null));
        assertEquals(7, kv.getLong(app, "d", 0));
        assertThrows(ClassCastException.class, () -> kv.getBoolean(app, "d", false));
        String id = DeviceAppInfo.getStoredId(app, env);
        // 36 characters, the length of a UUID string; the second call returns the same id.
        assertEquals(36, id.length());
        assertEquals(id, DeviceAppInfo.getStoredId(app, env));
        // all preference keys are "": the label set overwrites the device id
        new KillSwitch(app, env, true, true).applyConfig(new JSONObject().put("", new JSONArray().put("x")));
        assertEquals("[\"x\"]", DeviceAppInfo.getStoredId(app, env));
    }
}
