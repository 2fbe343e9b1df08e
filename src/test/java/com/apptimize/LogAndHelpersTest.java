/*
 * Covers how SdkLog routes lines to Android's log and to the LogSink ring buffer, depending on
 * Settings.ready, the level, and the forced and local variants. It also covers Logger's trace
 * file, ProxyListenerHost, RingBuffer, IntRange's JSON, and the Utils and MetricCounters helpers.
 * ShadowLog captures what reached android.util.Log. reset restores the Settings flags and the
 * level, closes Logger, and cancels its static flush timer, so no timer or enabled logging carries
 * over into the next test.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.util.Log;
import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** SdkLog, the trace file, proxy listeners and the small helpers. */
@RunWith(RobolectricTestRunner.class)
public class LogAndHelpersTest {
    @After
    public void reset() throws Exception {
        Settings.ready = Settings.enabled = false;
        SdkLog.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
        Logger.close();
        // flushTimer is private and static, so it is read reflectively, cancelled so its thread
        // stops, then set to null.
        Field timer = Logger.class.getDeclaredField("flushTimer");
        timer.setAccessible(true);
        if (timer.get(null) != null) ((Timer) timer.get(null)).cancel();
        timer.set(null, null);
    }

    private static List<String> printed() {
        // Formats each captured log as type, tag and message separated by spaces, the same form
        // the sink lines take.
        return ShadowLog.getLogs().stream().map(l -> l.type + " " + l.tag + " " + l.msg).collect(Collectors.toList());
    }

    @Test
    public void log2RoutesLinesByReadinessForceLocalityAndLevel() {
        // Empties whatever earlier tests left in the sink before its lines are compared.
        LogSink.lines.drain();
        ShadowLog.clear();
        // At ERROR level logInfo is dropped; the forced warning reaches only the sink and the
        // forced-local error only the Android log.
        SdkLog.setLogLevel(ApptimizeOptions.LogLevel.ERROR);
        SdkLog.logInfo("T", "dropped");
        SdkLog.logWarningForced("T", "w");
        SdkLog.logErrorForcedLocal("T", "e");
        // before ready, forced lines lose their tag to the blank messages[1]
        assertEquals(Collections.singletonList(Log.WARN + "  w"), LogSink.lines.getAll());
        assertEquals(Collections.singletonList(Log.ERROR + "  e"), printed());

        // Once ready, both lines reach the Android log with their tag and also the sink, where the
        // throwable's message is included in the error line.
        Settings.ready = true;
        ShadowLog.clear();
        SdkLog.logDebug("T", "d");
        SdkLog.logErrorThrowable("T", "x", new IllegalStateException("boom"));
        assertEquals(Arrays.asList(Log.DEBUG + " T d", Log.ERROR + " T x"), printed());
        List<String> sink = LogSink.lines.getAll();
        assertEquals(Log.DEBUG + " T d", sink.get(0));
        assertTrue(sink.get(1).contains("boom"));
    }

    @Test
    public void loggerWritesNoTraceFileUnderBlankNames() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        Settings.enabled = true;
        // Only the context is given; the trace file is enabled before a message is written.
        Logger.init(null, RuntimeEnvironment.getApplication(), null, null);
        Logger.enable();
        Logger.logMessage("hello");
        // file name "" is the files dir itself: opening it fails, nothing is written
        assertEquals(0, dir.list().length);
    }

    @Test
    public void proxyCallsMatchNoBlankMethodName() {
        // The host counts the calls it forwards to the given runnable.
        ProxyListenerHost host = new ProxyListenerHost(() -> { });
        Runnable proxy = host.createProxy(Runnable.class);
        ShadowLog.clear();
        proxy.run();
        assertEquals(0, host.invocations.get());
        // The unmatched call is logged at ERROR instead of counted.
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(0).type);
    }

    @Test
    public void ringBufferKeepsTheNewestInOrder() {
        // Capacity 3: adding 1 to 5 overwrites the oldest, leaving 3, 4, 5 in insertion order.
        RingBuffer<Integer> buffer = new RingBuffer<>(3);
        for (int i = 1; i <= 5; i++) buffer.add(i);
        assertEquals(Arrays.asList(3, 4, 5), buffer.toList());
        // getAll returns the same contents as toList but also empties the buffer, so the next
        // getAll is empty and a later add starts over.
        assertEquals(Arrays.asList(3, 4, 5), buffer.getAll());
        assertTrue(buffer.getAll().isEmpty());
        buffer.add(6);
        assertEquals(Collections.singletonList(6), buffer.toList());
    }

    @Test
    public void intRangeChecksItsJson() throws Exception {
        IntRange range = IntRange.fromJsonArray(new JSONArray("[2,5]"));
        assertEquals("[2,5]", range.toJsonArray().toString());
        // A descending pair and a one-element array are both rejected with ApptimizeException.
        for (String bad : new String[]{"[5,2]", "[1]"}) {
            try {
                IntRange.fromJsonArray(new JSONArray(bad));
                fail(bad);
            } catch (ApptimizeException expected) {
            }
        }
    }

    @Test
    public void helpersCompareCountAndDelete() throws Exception {
        // Integer 1 and Double 1.0 count as equal values.
        assertTrue(Utils.valuesEqual(1, 1.0));
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        File file = new File(root, "a/b.txt");
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        assertNull(Utils.readFirstToken(file)); // Scanner charset "" fails: null
        // deleteRecursively removes the nested directory and file and then the root itself.
        Utils.deleteRecursively(root);
        assertFalse(root.exists());

        // One increment and one named value, then serialised to JSON.
        MetricCounters counters = MetricCounters.create();
        counters.increment();
        counters.addValue("a", 2.0);
        // both keys are "": the count overwrites the values
        assertEquals("{\"\":1}", counters.toJson().toString());
    }
}
