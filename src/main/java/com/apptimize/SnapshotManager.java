/*
 * Captures a view tree as a bitmap plus its JSON on the calling thread, then compresses, encodes
 * and POSTs the shot from the worker executor, keeping the server's id in lastShotId. capture
 * remembers the root and tree, so retry can draw them again; retry is run from the main-looper
 * Handler through Scheduler and ShotRetryTask. Image URIs the loader asks for collect in a
 * synchronized list. Image answers from the dashboard are passed straight to the ImageLoader.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes screenshots of a bound view tree, with the tree's JSON, and uploads them to the dashboard;
 * relays the images the dashboard sends for the image loader.
 */
public class SnapshotManager {
    private static final String TAG = SnapshotManager.class.getSimpleName();

    /** Takes the screenshot again after a delay. */
    class Scheduler {
        void scheduleIn(long delayMs) {
            // The retry task goes through the main looper, so the redraw in capture runs on the
            // main thread whatever thread calls scheduleIn.
            handler.postDelayed(new ShotRetryTask(SnapshotManager.this), delayMs);
        }
    }

    /** Retries the last capture. */
    static class ShotRetryTask extends Task {
        final SnapshotManager manager;

        ShotRetryTask(SnapshotManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.retry();
        }
    }

    private final String screenshotUrl;
    private final ConnectionFactory connectionFactory;
    private final ExecutorService worker;
    private final ImageLoader imageLoader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's monitor; duplicates are kept, because add does no check.
     */
    private final List<URI> requestedImages = new ArrayList<>();
    final Scheduler scheduler = new Scheduler();
    int shotCount;
    String session;
    /**
     * Stays -1 until an upload succeeds; only sendShot sets it, from the server's reply.
     */
    long lastShotId = -1;
    private View lastRoot;
    private ViewHolder lastTree;

    public SnapshotManager(String screenshotUrl, ConnectionFactory connectionFactory, ExecutorService worker, ImageLoader imageLoader, String session) {
        this.screenshotUrl = screenshotUrl;
        this.connectionFactory = connectionFactory;
        this.worker = worker;
        this.imageLoader = imageLoader;
        this.session = session;
    }

    /** Draws the root view and the JSON of its tree, then builds and uploads the shot on the worker. */
    public void capture(View root, ViewHolder tree) {
        // Stored before drawing, so a later retry repeats this capture with the same root and
        // tree.
        lastRoot = root;
        lastTree = tree;
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out (0 x 0)
        // gets a 1 x 1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The tree is serialized here on the calling thread rather than on the worker, at the same
        // moment the view is drawn.
        JSONArray hierarchy = new JSONArray().put(tree.toJson());
        worker.submit(new ScreenshotCaptureTask(this, bitmap, hierarchy));
    }

    void retry() {
        // Does nothing until capture has run once.
        if (lastRoot != null) {
            capture(lastRoot, lastTree);
        }
    }

    /** The shot: session, sequence number, view hierarchy and the compressed image. */
    JSONObject buildShot(Bitmap bitmap, String session, int sequence, JSONArray hierarchy) throws ShotException {
        // A recycled bitmap can no longer be read, so compression is not tried.
        if (bitmap.isRecycled()) {
            throw new ShotException("recycled bitmap");
        }
        CompressedImage image = new BitmapCompressor().compressBitmap(bitmap, false);
        // An empty compressed buffer is treated as a failure rather than sent as an empty image.
        if (image.data.size() == 0) {
            throw new ShotException("empty image");
        }
        try {
            JSONObject shot = new JSONObject();
            shot.put("session", session);
            shot.put("sequence", sequence);
            shot.put("hierarchy", hierarchy);
            shot.put("scale", image.scale);
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON
            // string.
            shot.put("image", Base64.encodeToString(image.data.toByteArray(), Base64.NO_WRAP));
            return shot;
        } catch (JSONException e) {
            throw new ShotException(e);
        }
    }

    /** Uploads a shot; the server answers {"id": n}. A failed upload is taken again later. */
    void sendShot(JSONObject shot) throws ShotException {
        try {
            HttpURLConnection connection = connectionFactory.open(new URL(screenshotUrl));
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is the shot's JSON text in UTF-8, matching the declared content
                    // type; closing the stream ends the body before the status is read.
                    out.write(shot.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Any status but 200 fails, with the URL and status in the message.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new ShotException(screenshotUrl + " " + connection.getResponseCode());
                }
                // The reply must be a JSON object with a numeric id; a non-JSON body or a missing
                // id ends in ShotException through the JSONException branch.
                lastShotId = new JSONObject(Utils.readText(connection.getInputStream())).getLong("id");
            } finally {
                // Runs whether the upload succeeds or throws.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new ShotException(e);
        }
    }

    /** The loader asks the dashboard for an image; its answer comes to {@link #onImageResponse}. */
    public synchronized void requestImage(URI uri) {
        requestedImages.add(uri);
    }

    public synchronized List<URI> getRequestedImages() {
        // A copy is returned so callers can iterate it without holding the lock while requestImage
        // keeps adding.
        return new ArrayList<>(requestedImages);
    }

    /** An image sent by the dashboard, as the loader's handleResponse expects it. */
    public void onImageResponse(JSONObject data) {
        imageLoader.handleResponse(data);
    }
}
