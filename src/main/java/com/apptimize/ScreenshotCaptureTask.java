/*
 * Builds one screenshot record from a bitmap and a view hierarchy, sends it through the
 * SnapshotManager, and advances the manager's shot counter only after a send.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotCaptureTask extends Task {
    final Bitmap shotBitmap;
    final SnapshotManager snapshotManager;
    final JSONArray viewHierarchy;

    ScreenshotCaptureTask(SnapshotManager manager, Bitmap bitmap, JSONArray hierarchy) {
        this.snapshotManager = manager;
        this.shotBitmap = bitmap;
        this.viewHierarchy = hierarchy;
    }

    @Override
    public void run() {
        try {
            // With shotCount at 4 the record is numbered 5. If buildShot returns null, the counter
            // stays at 4, so the next shot reuses 5.
            int snapshotSequence = snapshotManager.shotCount + 1;
            JSONObject shot = this.snapshotManager.buildShot(this.shotBitmap, snapshotManager.session, snapshotSequence, this.viewHierarchy);
            if (shot != null) {
                this.snapshotManager.sendShot(shot);
                this.snapshotManager.shotCount = snapshotSequence;
            }
        } catch (ShotException e) {
            // On a ShotException nothing is sent and the counter is unchanged; the scheduler is
            // asked to run again after a delay of 200.
            this.snapshotManager.scheduler.scheduleIn(200L);
        }
    }
}
