/*
 * Covers the SESSION event of SessionTracker, the hook setup of DialogInterceptor, and
 * DeveloperModeCheck. tearDown resets the static Apptimize.core and Diagnostics.hookReady after
 * each test. The session test installs an ApptimizeCore whose event sink asserts the type and
 * collects payloads, showing that an event goes out only once both a sync time and a configuration
 * are set. The dialog tests build DialogInterceptor over a proxy SdkContext, and check both when
 * hook failures are reported and that a dialog reported through its hook gets its views bound.
 */
package com.apptimize;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SESSION event of SessionTracker, DialogInterceptor's hooks and the developer-mode check. */
@RunWith(RobolectricTestRunner.class)
public class SessionAndDialogTest {

    @After
    public void tearDown() {
        // Both fields are static, so leaving them set would carry into the next test.
        Apptimize.core = null;
        Diagnostics.hookReady = false;
    }

    @Test
    public void sessionEventGoesOutOnceConfiguredAndSynced() {
        List<SessionTrackerTask> sent = new ArrayList<>();
        Apptimize.core = new ApptimizeCore(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions(),
                null, null, null, (type, payload) -> {
                    assertEquals(EventType.SESSION, type);
                    sent.add((SessionTrackerTask) payload);
                });
        SessionTracker session = new SessionTracker();
        // A sync time alone sends nothing; configure() then sends the first event, carrying the
        // sync time set here.
        session.setSyncTime(5L);
        assertTrue(sent.isEmpty());
        session.configure(1000L, 30L, true, false);
        assertEquals(1, sent.size());
        SessionTrackerTask event = sent.get(0);
        assertEquals(asList(1000L, 30L, true, false, 5L, true),
                asList(event.configMillis, event.timeoutMillis, event.recording, event.sampled, event.syncMillis,
                        event.mainThread));
        // session ids are blank strings
        assertEquals("", event.sessionId);
        // Every later sync time sends a new event carrying the new value.
        session.setSyncTime(6L);
        assertEquals(2, sent.size());
        assertEquals(6L, sent.get(1).syncMillis);
    }

    @Test
    public void dialogHooksReportFailureOnlyWhenHookingIsReady() {
        List<String> reports = new ArrayList<>();
        ErrorReporter reporter = (type, cause) -> reports.add(type + " " + cause.getClass().getSimpleName());
        // The proxy returns reporter for getErrorReporter and null for every other method, so only
        // error reports are visible.
        SdkContext host = (SdkContext) Proxy.newProxyInstance(SdkContext.class.getClassLoader(),
                new Class<?>[] {SdkContext.class}, (p, m, a) -> m.getName().equals("getErrorReporter") ? reporter : null);
        // While hookReady is false, the constructor reports nothing.
        new DialogInterceptor(new UiThreadRunner(), host);
        assertTrue(reports.isEmpty());
        Diagnostics.hookReady = true;
        // blank method names: both the popup and the dialog hook fail
        new DialogInterceptor(new UiThreadRunner(), host);
        assertEquals(asList("HOOK_FAILED NoSuchMethodException", "HOOK_FAILED NoSuchMethodException"), reports);
    }

    @Test
    public void developerModeFollowsTheHookingEngine() {
        // Built with true, the check says developer mode is not certain but may be on.
        DeveloperModeSource check = new DeveloperModeCheck(true);
        assertFalse(check.isDeveloperMode());
        assertTrue(check.mightBeDeveloperMode());
    }

    @Test
    public void aDialogReportedAsTheHooksReportOneIsBound() throws Exception {
        // The started SDK carries a binding for TextView with paddingLeft 20, so a bound text view
        // ends up with 20 px of left padding.
        try (ViewBindingTest.Started s = new ViewBindingTest.Started("{'class':'android.widget.TextView','paddingLeft':20}")) {
            TextView text = new TextView(s.activity.get());
            Dialog dialog = new Dialog(s.activity.get());
            dialog.setContentView(text);
            dialog.show();
            new DialogPrimaryHook(s.core.dialogInterceptor).afterCall(dialog, new Object[0], null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(s.core.viewBindingManager.getViewHolder(text));
            assertEquals(20, text.getPaddingLeft());
        }
    }
}
