/*
 * Checks that a DataStore passes enrollment, metadata, session and device events to the app's
 * listener fields and to its change listeners, and that these callbacks are queued on the main
 * looper rather than run inline. Each test records a label for every callback in the shared calls
 * list, idles the main looper, and then compares the whole list, so the order of the entries is
 * part of what is checked. After each test the Runtime singleton is set back to null by
 * reflection, so a runtime created by one test cannot reach the next.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.lang.reflect.Field;
import java.util.*;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data store's events reach the app's listeners, posted to the main thread. */
@RunWith(RobolectricTestRunner.class)
public class StoreListenersTest {
    /**
     * A shared store with no refresh callback; the metadata test builds its own store because it
     * needs one.
     */
    private final DataStore store = new DataStore(RuntimeEnvironment.getApplication(), "key", null, null);
    /**
     * An ordered log of every callback; assertions compare it as a whole, so an extra call or a
     * changed order fails the test.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void reset() throws Exception {
        // Runtime holds a static instance that Runtime.create fills in
        // sessionAndDeviceEventsUpdateTheStore; clearing it here stops a later test from seeing
        // that test's store.
        Field instance = Runtime.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idleMain() {
        // Runs every task queued on the main looper; callbacks show up in calls only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enrollmentCallsTheAppListenersInOrder() {
        store.enrollmentListener = info -> calls.add("enrolled " + info.getTestName());
        store.testRunListener = (info, first) -> calls.add("run " + first);
        store.experimentRunListener = (exp, var, first) -> calls.add(exp + "/" + var + " " + first);
        store.addListener(() -> calls.add("fire"));
        ExperimentListenerAdapter adapter = new ExperimentListenerAdapter(store);
        Variant variant = new Variant(null, null, 4L, 1L, "exp", null, "var", null, null, 0, 0);

        // The same variant is enrolled twice: the first call reports a first run (YES, true), the
        // second does not (NO, false).
        adapter.onEnrolled(variant);
        adapter.onEnrolled(variant);
        // Nothing has run yet because every callback is posted, so the log stays empty until the
        // looper is idled.
        assertTrue(calls.isEmpty());
        idleMain();
        // Each enrollment fires four callbacks in a fixed order: enrollment, test run, experiment
        // run, then the generic change listener.
        assertEquals(Arrays.asList("enrolled exp", "run YES", "exp/var true", "fire",
                "enrolled exp", "run NO", "exp/var false", "fire"), calls);

        // Unenrolling removes the variant's test info, which leaves getTestInfo empty.
        adapter.onUnenrolled(variant, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
        assertTrue(store.getTestInfo().isEmpty());
    }

    @Test
    public void metadataListenersSeeForegroundAndState() throws Exception {
        // The fourth argument is the download callback, and refresh() runs it.
        DataStore refreshing = new DataStore(RuntimeEnvironment.getApplication(), "key", null, () -> calls.add("download"));
        refreshing.metadataListeners.add(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags) {
                calls.add("state " + flags);
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefresh) {
                calls.add("foreground " + willRefresh);
            }
        });
        // refresh() runs the download callback at once, so download is first in the log; the
        // foreground and REFRESHING callbacks it triggers arrive only when the looper is idled.
        refreshing.refresh();
        refreshing.apply(Metadata.parse(new JSONObject(), null), "hash", "etag", false);
        refreshing.apply(Metadata.parse(new JSONObject(), null), "hash", "etag", false); // same etag: no news
        idleMain();
        // Only one AVAILABLE, UP_TO_DATE entry appears for the two apply calls.
        assertEquals(Arrays.asList("download", "foreground true", "state [REFRESHING]", "state [AVAILABLE, UP_TO_DATE]"), calls);
    }

    @Test
    public void sessionAndDeviceEventsUpdateTheStore() {
        // Creating the runtime over the shared store comes before the store's session listener is
        // read; reset clears the runtime again.
        Runtime.create(null, store, null, null);
        store.addListener(() -> calls.add("fire"));
        SessionListener listener = store.experimentListener;
        DeviceInfo ready = new DeviceInfo(Collections.singletonMap("os", "35"), true);

        listener.onStateChange(null, ready, TransitionType.ENTER);
        listener.onStateChange(ready, new DeviceInfo(Collections.singletonMap("os", "36"), false), TransitionType.ENTER);
        listener.onStateChange(ready, new DeviceInfo(Collections.singletonMap("os", "37"), true), TransitionType.EXIT);
        // The three transitions count as two changes, and the attributes stay those of the first
        // ready device: neither the not-ready ENTER nor the EXIT replaces them.
        assertEquals(2, store.deviceState.getChanges());
        assertEquals("35", store.getDeviceAttributes().get("os"));

        ConfigSnapshot snapshot = new ConfigSnapshot();
        // A session update stores the snapshot itself as the results and posts exactly one change
        // notification.
        listener.onSessionUpdate(false, snapshot);
        assertSame(snapshot, store.getResults());
        idleMain();
        assertEquals(Collections.singletonList("fire"), calls);

        store.setUserId("saved");
        store.applyVariant(2L);
        // onReset clears the forced variants and replaces the results with a new object, but keeps
        // the user id set before it.
        listener.onReset();
        assertTrue(store.getForcedVariants().isEmpty());
        assertNotSame(snapshot, store.getResults());
        assertEquals("saved", store.getUserId());
    }
}
