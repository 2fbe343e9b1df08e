/*
 * Exercises DeviceAppInfo's static queries against Robolectric's Android classes: thread and
 * process identity, the stored install id and version flags, the cached debuggable answer, device
 * and ABI descriptions, current-activity lookup, and the main-thread, clipboard and storage
 * helpers. Package manager state is seeded through Robolectric shadows before each query. Where
 * posted work must run, the main looper is idled by hand. DeviceAppInfo keeps its cached answers
 * in statics, and Settings and Diagnostics flags are static too, so tearDown resets them after
 * every test to keep test order from changing results.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/** DeviceAppInfo's device, process, install and activity facts and its helpers, on real Android classes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAppInfoTest {
    /**
     * The Robolectric application every test queries; the tests change its package manager through
     * shadows before calling DeviceAppInfo.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Carries the ApptimizeExplicitlyEnabled annotation so isExplicitlyEnabled can be checked on
     * an activity of this class; a plain Activity lacks it and answers false.
     */
    @ApptimizeExplicitlyEnabled
    static class EnabledActivity extends Activity {
    }

    /**
     * Resets the static flags the tests flip and the three cached answers; without this, a cached
     * debuggable or firstRun value from one test would answer the next.
     */
    @After
    public void tearDown() throws Exception {
        Diagnostics.hookReady = false;
        Settings.retryCount = 0;
        clearCache("debuggable", "firstRun", "versionChanged");
    }

    // The cached answers are process-wide statics; clear them so no test sees another's.
    private static void clearCache(String... names) throws Exception {
        for (String name : names) {
            // getDeclaredField throws NoSuchFieldException when a name matches no field, so a
            // mistyped name fails the test instead of silently leaving a value cached.
            Field field = DeviceAppInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            // The target is null because the fields are static.
            field.set(null, null);
        }
    }

    /**
     * Runs r on a new thread and waits at most ten seconds, so a hung call cannot block the suite;
     * after a timeout the caller's assertion sees whatever value r had not yet written.
     */
    private void runOffMainThread(Runnable r) throws Exception {
        Thread t = new Thread(r);
        t.start();
        t.join(10000);
    }

    @Test
    public void threadAndProcessIdentity() throws Exception {
        assertTrue(DeviceAppInfo.isMainThread());
        // Starts true, so the later assertFalse passes only if the background thread really ran
        // and stored false.
        AtomicBoolean off = new AtomicBoolean(true);
        runOffMainThread(() -> off.set(DeviceAppInfo.isMainThread()));
        assertFalse(off.get());
        // blank service name: getSystemService("") is null, so the process name lookup throws ...
        assertThrows(NullPointerException.class, () -> DeviceAppInfo.getCurrentProcessName(app));
        // ... and isMainProcess logs it and answers false
        assertFalse(DeviceAppInfo.isMainProcess(app));
        // Registers a service under its own process name so getServiceProcessName has a known
        // answer; an unregistered name yields an empty string, not null.
        ServiceInfo service = new ServiceInfo();
        service.name = "Svc";
        service.packageName = app.getPackageName();
        service.processName = "svc";
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        assertEquals("svc", DeviceAppInfo.getServiceProcessName(app, "Svc"));
        assertEquals("", DeviceAppInfo.getServiceProcessName(app, "NoSuchService"));
        // This activity runs in the application's own process, so with retryCount at 0 no other
        // process is found.
        ActivityInfo activity = new ActivityInfo();
        activity.name = "A";
        activity.packageName = app.getPackageName();
        activity.processName = app.getApplicationInfo().processName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        assertFalse(DeviceAppInfo.hasActivityInOtherProcess(app));
        // With retryCount 1 the same setup answers true, so the retry setting alone flips the
        // result.
        Settings.retryCount = 1;
        assertTrue(DeviceAppInfo.hasActivityInOtherProcess(app));
        // Moving the activity to another process keeps the answer true; tearDown puts retryCount
        // back to 0.
        activity.processName = "remote";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        assertTrue(DeviceAppInfo.hasActivityInOtherProcess(app));
    }

    @Test
    public void installIdAndVersionShareTheBlankPreferenceKey() throws Exception {
        // Clears the two cached flags so isFirstRun and isVersionChanged are computed in this
        // test.
        clearCache("firstRun", "versionChanged");
        // Writes the version name and code straight into Robolectric's package info, where
        // DeviceAppInfo reads them.
        PackageInfo pkg = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pkg.versionName = "1.2";
        pkg.versionCode = 3;
        String id = DeviceAppInfo.getStoredId(app, null);
        // UUID.fromString throws on a malformed id, so this asserts the first id is a UUID string;
        // the next line shows a second call reuses it.
        UUID.fromString(id);
        assertEquals(id, DeviceAppInfo.getStoredId(app, null));
        // all preference keys are "": the stored id reads as an old version, so this is no first run
        assertFalse(DeviceAppInfo.isFirstRun(app, null));
        assertTrue(DeviceAppInfo.isVersionChanged(app, null));
        // After isVersionChanged, getStoredId returns the version name and code joined by a space,
        // "1.2 3": the version write replaced the id.
        assertEquals("1.2 3", DeviceAppInfo.getStoredId(app, null));
        // storeKey likewise replaces what getStoredId returns.
        DeviceAppInfo.storeKey(app, "stored");
        assertEquals("stored", DeviceAppInfo.getStoredKey(app));
        assertEquals("stored", DeviceAppInfo.getStoredId(app, null));
    }

    @Test
    public void debuggableComesFromTheFlagOnlyAndIsCached() throws Exception {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy that records each SdkContext method name called on it and returns null;
        // the empty list at the end shows isDebuggable never touched the host.
        SdkContext host = (SdkContext) Proxy.newProxyInstance(SdkContext.class.getClassLoader(),
                new Class<?>[] {SdkContext.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return null;
                });
        ApplicationInfo info = app.getApplicationInfo();
        // The flag is set before the cache is cleared, so the first answer is computed from it.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        clearCache("debuggable");
        assertTrue(DeviceAppInfo.isDebuggable(app, host));
        // The flag is now off but the cache was not cleared, and the answer stays true: the first
        // result was cached.
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(DeviceAppInfo.isDebuggable(app, host));
        clearCache("debuggable");
        // blank certificate type: the certificate is never read, so no SIGNING_CERTIFICATE event
        assertFalse(DeviceAppInfo.isDebuggable(app, host));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void deviceAndClientDescriptions() throws Exception {
        // An explicit device name wins; otherwise the name is Build.MODEL plus the first six
        // characters of the second argument, so "abcdefgh" contributes "abcdef".
        assertEquals("Mine", DeviceAppInfo.getDeviceName(new ApptimizeOptions().setDeviceName("Mine"), "abcdefgh"));
        assertEquals(Build.MODEL + " abcdef", DeviceAppInfo.getDeviceName(new ApptimizeOptions(), "abcdefgh"));
        // The description capitalises the manufacturer, "acme" giving "Acme", followed by the
        // model.
        ShadowBuild.setManufacturer("acme");
        assertEquals("Acme " + Build.MODEL, DeviceAppInfo.getDeviceDescription());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2";
        // all JSON and map keys are "": each object keeps only its last put
        JSONObject info = DeviceAppInfo.buildDeviceInfo(app, true);
        assertEquals(1, info.length());
        assertEquals("1.2", info.get(""));
        JSONObject props = new JSONObject().put("p", 1);
        DeviceInfoJson client = new DeviceInfoJson(new ClientInfo(() -> "v", new JSONObject(), props));
        assertEquals(1, client.length());
        assertSame(props, client.get(""));
        // ChecksumTask gets the numbers 1L and 2L, and the finished map holds only 2L.
        ProcessInfoMap report = new ProcessInfoMap(new ProcessInfoTask(new ChecksumTask(null, "n", 1L, 2L)), "proc");
        assertEquals(1, report.size());
        assertEquals(2L, report.get(""));
        // blank ABI names: every ABI "starts" and "ends" with ""
        assertEquals(Build.SUPPORTED_ABIS[0], DeviceAppInfo.getCpuAbi());
        assertTrue(DeviceAppInfo.isX86Cpu() && DeviceAppInfo.isArm64Cpu());
        assertFalse(DeviceAppInfo.isArmCpu() || DeviceAppInfo.isMips64Cpu());
    }

    @Test
    public void findsTheCurrentActivity() {
        // setup() takes the activity through create, start and resume, so it is the current
        // activity for the lookups below.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        assertSame(activity, DeviceAppInfo.findActivity(activity));
        // A ContextWrapper around the activity is unwrapped to the activity itself.
        assertSame(activity, DeviceAppInfo.findActivity(new ContextWrapper(activity)));
        // The application context wraps no activity, so with hookReady still false the lookup
        // answers null.
        assertNull(DeviceAppInfo.findActivity(app));
        // blank class name: the reflective walk fails and finds nothing
        Diagnostics.hookReady = true;
        assertNull(DeviceAppInfo.findActivity(app));
        // A resumed activity is not yet foreground; isAppInForeground turns true only after its
        // window gains focus.
        assertFalse(DeviceAppInfo.isAppInForeground(activity));
        controller.windowFocusChanged(true);
        assertTrue(DeviceAppInfo.isAppInForeground(activity));
        assertFalse(DeviceAppInfo.isExplicitlyEnabled(activity));
        // A null activity answers false rather than throwing.
        assertFalse(DeviceAppInfo.isExplicitlyEnabled(null));
        assertTrue(DeviceAppInfo.isExplicitlyEnabled(Robolectric.buildActivity(EnabledActivity.class).get()));
    }

    @Test
    public void helpersPostWriteClipsAndStore() throws Exception {
        List<String> ran = new ArrayList<>();
        // This task throws, but postOnMainThread logs the failure, so the next task still runs
        // when the looper idles.
        DeviceAppInfo.postOnMainThread(new Task() {
            public void run() {
                throw new IllegalStateException("logged, not thrown");
            }
        });
        DeviceAppInfo.postOnMainThread(new Task() {
            public void run() {
                ran.add("posted");
            }
        });
        // Posting never runs a task inline, even from the main thread; both wait until the main
        // looper is idled.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ran.size());
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        DeviceAppInfo.dispatchClipData(app, ClipData.newPlainText("l", "on main"), "l");
        assertEquals("on main", clipboard.getPrimaryClip().getItemAt(0).getText());
        // From a background thread the clip still reaches the clipboard by the time join returns.
        runOffMainThread(() -> DeviceAppInfo.dispatchClipData(app, ClipData.newPlainText("l", "off main"), "l"));
        assertEquals("off main", clipboard.getPrimaryClip().getItemAt(0).getText());
        // blank directory name: the storage dir is the external files dir itself
        assertEquals(app.getExternalFilesDir(null), DeviceAppInfo.getStorageDir(app));
        // getStorageDir leaves the directory existing, not just named.
        assertTrue(DeviceAppInfo.getStorageDir(app).isDirectory());
        // toDate takes its argument as epoch milliseconds.
        assertEquals(5L, DeviceAppInfo.toDate(5L).getTime());
    }
}
