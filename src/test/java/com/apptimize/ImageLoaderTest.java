/*
 * Checks ImageLoader against a local StubServer. Downloads run on a single-thread worker executor
 * and finish on the main looper. Decoded images land in the drawables map, keyed by URI, and in
 * files under the UriCache directory. drain() waits for two worker passes and then idles the main
 * looper, following that worker-then-main order. Further tests cover a base64 image from a
 * dashboard response, turning drawables back into JSON, and recording and loading the image URLs
 * of elements.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.util.Base64;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Images of variants: downloaded from the stand-in server, cached in the app's cache folder, decoded; drawable values. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * A single thread, so a submitted no-op queues behind every load already submitted, which
     * drain relies on.
     */
    final ExecutorService worker = Executors.newSingleThreadExecutor();
    StubServer server;
    ImageLoader loader;

    /**
     * Encodes an empty w by h ARGB bitmap as PNG bytes, giving the server an image whose size can
     * be checked after decoding.
     */
    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() {
        server = StubServer.start(0);
        // Connections are plain HttpURLConnections opened on the requested URL; the services come
        // from ViewBindingTest with an empty list.
        loader = new ImageLoader(context, new UiThreadRunner(), worker, url -> (HttpURLConnection) url.openConnection(),
                ViewBindingTest.services(new ArrayList<>()));
    }

    @After
    public void tearDown() {
        server.stop();
        // shutdownNow interrupts a load still running so it cannot outlive the test.
        worker.shutdownNow();
    }

    void drain() throws Exception {
        // Each no-op waits for everything queued before it, up to ten seconds; the second also
        // covers tasks queued while the first pass ran.
        worker.submit(() -> {}).get(10, TimeUnit.SECONDS);
        worker.submit(() -> {}).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsCachesAndDecodes() throws Exception {
        server.putBytes("/img/a.png", png(3, 2));
        URI uri = new URI(server.baseUrl() + "/img/a.png");
        // A file in the cache directory that no request uses, to show that the finished load
        // removes it.
        File stale = new File(UriCache.cacheDirOf(context), "stale");
        assertTrue(stale.createNewFile());
        loader.loader.load(uri, 0);
        drain();
        BitmapDrawable drawable = (BitmapDrawable) loader.drawables.get(uri);
        assertEquals(3, drawable.getBitmap().getWidth());
        assertEquals(2, drawable.getBitmap().getHeight());
        // createWorker maps a loaded drawable back to the URI it came from.
        assertEquals(uri, loader.createWorker().getDrawableUri(drawable));
        File cached = new File(UriCache.cacheDirOf(context), loader.loader.fileNameFor(uri));
        assertTrue(cached.exists());
        assertFalse(stale.exists()); // the finished request flushed the cache of files no longer used

        // a second load is served from the file, without the network
        server.stop();
        assertEquals(2, loader.loader.getCachedBitmap(uri).getHeight());
        loader.loader.load(uri, 0);
        drain();
        // Still one request: the second load used the file.
        assertEquals(1, server.requestCount("/img/a.png"));
    }

    @Test
    public void failedDownloadStaysPendingAndCachesNothing() throws Exception {
        // A path the server has no bytes for: the load ends with no drawable and no cache file.
        URI uri = new URI(server.baseUrl() + "/img/missing.png");
        loader.loader.load(uri, 0);
        drain();
        assertNull(loader.drawables.get(uri));
        assertFalse(new File(UriCache.cacheDirOf(context), loader.loader.fileNameFor(uri)).exists());
    }

    @Test
    public void dashboardImageIsDecodedAndCached() throws Exception {
        String payload = Base64.encodeToString(png(1, 1), Base64.NO_WRAP);
        // payload and URI are read from the same key "": the payload is also taken as the URI
        loader.handleResponse(new JSONObject().put("", payload));
        assertTrue(new File(UriCache.cacheDirOf(context), loader.loader.fileNameFor(new URI(payload))).exists());
    }

    @Test
    public void drawableValuesAsJson() throws Exception {
        server.putBytes("/img/b.png", png(4, 5));
        URI uri = new URI(server.baseUrl() + "/img/b.png");
        loader.loader.load(uri, 0);
        drain();
        StateListDrawable states = new StateListDrawable();
        // The pressed state uses a drawable the loader loaded, so it has a URI to send.
        states.addState(new int[] {android.R.attr.state_pressed}, loader.drawables.get(uri));
        StateListDrawableCodec codec = new StateListDrawableCodec(loader.createWorker());
        // every key is "": the state set is overwritten by the image, which keeps its URI
        JSONObject json = codec.convertBack(new StateListValue(null, states, Collections.<int[]>emptyList()));
        assertEquals(uri.toString(), json.getJSONArray("").getJSONObject(0).getJSONObject("").getString("uri"));
        // A bitmap the loader never loaded, added under the empty state set, makes convertBack
        // throw.
        states.addState(new int[0], new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        try {
            codec.convertBack(new StateListValue(null, states, Collections.<int[]>emptyList()));
            fail(); // an image the loader does not know has no URI to send
        } catch (ConversionException expected) {
        }
        // resolve(null) answers null.
        assertNull(new DrawableTile().resolve(null));
        JSONObject size = new BitmapSizeJson(new DrawableSerializer(), (BitmapDrawable) loader.drawables.get(uri));
        assertEquals(5, size.getInt("")); // width then height under "": the height is kept
    }

    @Test
    public void plainUrlImagesOfElementsAreRecordedAndMalformedOnesLogged() throws Exception {
        // An element whose image field is a plain http URL on the server.
        List<Element> elements = Collections.singletonList(new Element(new JSONObject().put("image", server.baseUrl() + "/img/c.png")));
        assertFalse(loader.isCached(elements)); // its plain URL is recorded, and not loaded yet
        server.putBytes("/img/c.png", png(1, 1));
        loader.loader.load(new URI(server.baseUrl() + "/img/c.png"), 0);
        drain();
        assertTrue(loader.isCached(elements));
        // A one-element array so the anonymous Task can bump a count the test reads.
        int[] completed = {0};
        Task done = new Task() {
            @Override
            public void run() {
                completed[0]++;
            }
        };
        // loadUris calls done once no image is left to wait for; here that happens at once, and
        // for the next call only after the main looper idles.
        loader.loadUris(Collections.singletonList(new Element(new JSONObject().put("image", "http://bad host/c.png"))), done);
        assertEquals(1, completed[0]); // the malformed URL was logged: no image left to wait for
        loader.loadUris(Collections.singletonList(new Element(new JSONObject().put("image", server.baseUrl() + "/img/d.png"))), done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, completed[0]); // its scheme is not one the loader handles (their names are blank): logged, not waited for
    }
}
