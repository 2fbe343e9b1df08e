package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotCaptureTask extends Stats {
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
            int snapshotSequence = snapshotManager.shotCount + 1;
            JSONObject shot = SnapshotManager.access$1100(this.snapshotManager, this.shotBitmap, snapshotManager.session, snapshotSequence, this.viewHierarchy);
            if (shot != null) {
                SnapshotManager.access$600(this.snapshotManager, shot);
                this.snapshotManager.shotCount = snapshotSequence;
            }
        } catch (ShotException e) {
            this.snapshotManager.scheduler.scheduleIn(200L);
        }
    }
}
