package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** A screenshot of a real Activity, compressed and uploaded to the stand-in's /screenshots. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    @Test
    public void capturesAndUploadsAndRetriesOnFailure() throws Exception {
        StubServer server = StubServer.start(0);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            ServerConstants.setActive(new ServerConstants(server.baseUrl()));
            SnapshotManager shots = new SnapshotManager(ServerConstants.getActive().getScreenshotUrl(),
                    url -> (HttpURLConnection) url.openConnection(), worker, null, "s1");
            Bitmap bitmap = Bitmap.createBitmap(1400, 700, Bitmap.Config.ARGB_8888);
            new ScreenshotCaptureTask(shots, bitmap, new JSONArray()).run();
            assertEquals(1, shots.shotCount);
            assertEquals(1, shots.lastShotId);
            Bitmap sent = BitmapFactory.decodeByteArray(server.screenshots().get(0), 0, server.screenshots().get(0).length);
            assertEquals(700, sent.getWidth()); // scaled so that the longer side is 700
            assertEquals(350, sent.getHeight());

            // a shot the server refuses is not counted; one that cannot be built is not sent; both are taken again 200 ms later
            server.failPath("/screenshots");
            new ScreenshotCaptureTask(shots, bitmap, new JSONArray()).run();
            assertEquals(1, shots.shotCount);
            server.restorePath("/screenshots");
            bitmap.recycle();
            new ScreenshotCaptureTask(shots, bitmap, new JSONArray()).run();
            assertEquals(1, shots.shotCount);
            assertEquals(1, server.screenshots().size());
            assertEquals(200, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis());
        } finally {
            worker.shutdownNow();
            server.stop();
        }
    }

    @Test
    public void captureCommandSendsTheActivitysShotWithItsTree() throws Exception {
        try (ViewBindingTest.Started s = new ViewBindingTest.Started()) {
            s.handler.handleCapture(new JSONObject());
            s.await(() -> s.server.shots().size() == 1);
            JSONObject shot = s.server.shots().get(0);
            assertEquals(s.core.getSyncController().clientId, shot.getString("session"));
            assertEquals(1, shot.getInt("sequence"));
            // the decor view's JSON: every key is "", so only its attributes are left, each value in place of its name
            assertEquals("[{\"\":[{\"\":null},{\"\":null}]}]", shot.getJSONArray("hierarchy").toString());
        }
    }
}
