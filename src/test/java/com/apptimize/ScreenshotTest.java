/*
 * Drives SnapshotManager and ScreenshotCaptureTask against a StubServer, with uploads run on a
 * single worker thread over connections opened straight from the URL. The first test checks how a
 * captured bitmap is scaled, the count and id that SnapshotManager keeps, and that a refused or
 * unbuildable shot is scheduled again on the main looper. The second test uses
 * ViewBindingTest.Started to show and dismiss a dialog and a popup through the interceptor hooks.
 * Several capture commands then each upload a shot of the one remaining decor view, numbered in
 * order.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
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
        // Port 0 lets the server pick a free port; baseUrl() carries that port into
        // ServerConstants.
        StubServer server = StubServer.start(0);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // This must precede getScreenshotUrl() on the next line, or the manager would post to
            // whatever configuration was active before.
            ServerConstants.setActive(new ServerConstants(server.baseUrl()));
            SnapshotManager shots = new SnapshotManager(ServerConstants.getActive().getScreenshotUrl(),
                    url -> (HttpURLConnection) url.openConnection(), worker, null, "s1");
            // The scaling factor is 700 / 1400 = 0.5, which turns 1400x700 into 700x350 and keeps
            // the 2:1 ratio.
            Bitmap bitmap = Bitmap.createBitmap(1400, 700, Bitmap.Config.ARGB_8888);
            new ScreenshotCaptureTask(shots, bitmap, new JSONArray()).run();
            assertEquals(1, shots.shotCount);
            assertEquals(1, shots.lastShotId);
            // The bytes the server stored are decoded again, so the asserted size is that of the
            // upload itself, not of the local bitmap.
            Bitmap sent = BitmapFactory.decodeByteArray(server.screenshots().get(0), 0, server.screenshots().get(0).length);
            assertEquals(700, sent.getWidth()); // scaled so that the longer side is 700
            assertEquals(350, sent.getHeight());

            // a shot the server refuses is not counted; one that cannot be built is not sent; both are taken again 200 ms later
            server.failPath("/screenshots");
            new ScreenshotCaptureTask(shots, bitmap, new JSONArray()).run();
            assertEquals(1, shots.shotCount);
            server.restorePath("/screenshots");
            // Recycling the bitmap is what makes the next shot impossible to build.
            bitmap.recycle();
            new ScreenshotCaptureTask(shots, bitmap, new JSONArray()).run();
            assertEquals(1, shots.shotCount);
            assertEquals(1, server.screenshots().size());
            // The next main-looper task's due time minus the current uptime is the delay of the
            // retry: 200 ms.
            assertEquals(200, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis());
        } finally {
            // This runs even after a failed assertion, so the worker thread and the server's port
            // never outlive the test.
            worker.shutdownNow();
            server.stop();
        }
    }

    @Test
    public void captureCommandSendsShotsOfTheShownWindowsOneAfterAnother() throws Exception {
        try (ViewBindingTest.Started s = new ViewBindingTest.Started()) {
            ComponentBuilder builder = (ComponentBuilder) s.handler;
            Dialog dialog = new Dialog(s.activity.get());
            dialog.setContentView(new TextView(s.activity.get()));
            dialog.show();
            // The hooks are called by hand, right after show() and dismiss(), as the hooked
            // framework methods would report those windows.
            new DialogPrimaryHook(s.core.dialogInterceptor).afterCall(dialog, new Object[0], null);
            dialog.dismiss();
            new DialogSecondaryHook(s.core.dialogInterceptor).afterCall(dialog, new Object[0], null);
            s.activity.pause();
            assertTrue(builder.boundTrees().isEmpty()); // closed windows leave the bound trees
            s.activity.resume();
            // Resuming the activity and idling the looper binds the activity's own window again.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = s.activity.get().getWindow().getDecorView();
            PopupWindow popup = new PopupWindow(new TextView(s.activity.get()));
            popup.showAtLocation(decor, Gravity.CENTER, 0, 0);
            new PopupLayoutHook(s.core.dialogInterceptor).afterCall(popup, new Object[0], null);
            popup.dismiss(); // the content leaves the popup's decor view before the dismissal is reported
            new PopupWindowHook(s.core.dialogInterceptor).afterCall(popup, new Object[0], null);
            assertFalse(popup.isShowing());
            // Of the popup and the decor view, only the decor view stays bound once the dismissal
            // hook has run.
            assertEquals(1, builder.boundTrees().size());
            assertSame(decor, ((ViewNode) builder.boundTrees().get(0)).getViewRef().get());
            for (int i = 0; i < 4; i++) {
                // The four captures are issued back to back without waiting, so they are queued
                // together.
                s.handler.handleCapture(new JSONObject()); // several captures at once
            }
            // Uploads finish on other threads, so the test polls until the server holds all four.
            s.await(() -> s.server.shots().size() == 4);
            List<Integer> sequences = new ArrayList<>();
            for (JSONObject shot : s.server.shots()) {
                assertEquals(s.core.getSyncController().clientId, shot.getString("session"));
                // the decor view's JSON: every key is "", so only its attributes are left, each value in place of its name
                assertEquals("[{\"\":[{\"\":null},{\"\":null}]}]", shot.getJSONArray("hierarchy").toString());
                sequences.add(shot.getInt("sequence"));
            }
            // Sequence numbers start at 1 and rise by one per shot even though the captures were
            // queued together.
            assertEquals(List.of(1, 2, 3, 4), sequences);
        }
    }
}
