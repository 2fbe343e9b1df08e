/*
 * Robolectric test that starts a local StubServer, serves one JSON document at the primary
 * metadata path, points ExampleActivity at the server and builds the activity, which runs
 * Apptimize.setup. It then alternates between draining the main looper and sleeping in real time,
 * so the SDK's own threads can reach the server and post back to the main thread. Finally it logs
 * what the library reports and how many metadata and sync requests the server counted.
 */
package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Runs the example app under Robolectric against the stand-in server and prints what the library did:
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output so the SDK's verbose log shows in the
        // test run.
        ShadowLog.stream = System.out;
        StubServer server = StubServer.start(0);
        try {
            server.setPollMillis(200);
            server.putDocument("/metadata/primary", new JSONObject().put("example", true));
            ExampleActivity.serverUrl = server.baseUrl();
            // a debug build of the app: the library pairs it with the dashboard, so its sync link records
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            Robolectric.buildActivity(ExampleActivity.class).setup();
            idle(20);
            ExampleActivity.report();
            Log.i(ExampleActivity.TAG, "server saw: metadata requests " + server.requestCount("/metadata/primary")
                    + ", sync requests " + server.requestCount("/sync"));
        } finally {
            // In finally, so the server is stopped even when setup or the report throws.
            server.stop();
        }
    }

    /**
     * Each round runs whatever is posted to the paused main looper, then sleeps so other threads
     * can progress; the twenty rounds used by run give at least two seconds of wall time.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
