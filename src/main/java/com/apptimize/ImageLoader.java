/*
 * Loads the images that a tree of elements refers to and keeps them as drawables keyed by URI.
 * resolveUris runs each value node through the decoder registered for its key, and each decoder
 * adds the URIs it finds to the shared uriRecorder. enqueue starts a numbered request and sends
 * each URI that is not yet held either to the listener or to the UriCache loader, or drops it,
 * depending on its scheme. Loaded bitmaps come back through onBitmapLoaded or handleResponse and
 * are removed from the pending set. The request's callbacks are scheduled on the UI runner only
 * when the pending set is empty and the request is still the newest one.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements CacheLifecycle, DispatchListener<Request> {
    static final String TAG;
    private static final Set<String> registeredKeys;
    private static final String[] strings;
    SnapshotManager listener;
    /**
     * Built after diskCache in the constructor because it is given diskCache as its disk store.
     */
    final UriCache loader;
    final ImageCache diskCache;
    Map<java.net.URI, Drawable> drawables;
    /**
     * Weak keys let a drawable be collected without this reverse map holding it alive.
     */
    Map<Drawable, java.net.URI> uriByDrawable;
    LoadHandler fallbackLoader;
    final SdkContext config;
    LoadHandler memoryLoader;
    /**
     * Completion callbacks keyed by request number; enqueue clears it, so it only ever holds the
     * newest request.
     */
    Map<Integer, List<Task>> callbacksByRequest;
    private ImageUriRecorder uriRecorder;
    private final UiThreadRunner dispatcher;
    /**
     * URIs of the newest request that have not yet arrived; an empty set is the signal that the
     * request is complete.
     */
    private Set<java.net.URI> pendingUris;
    /**
     * Links a URI requested from the listener to the request that asked for it, so that
     * handleResponse can report the result against that request.
     */
    private Map<java.net.URI, Integer> uriRequestIds;
    private Map<String, ValueDecoder> decoders;
    /**
     * Number of the newest request; it goes up by one on each enqueue.
     */
    private int requestCounter;
    private final Context appContext;

    public ImageLoader(Context context, UiThreadRunner uiThreadRunner, ExecutorService executorService, ConnectionFactory connectionFactory, SdkContext config) {
        drawables = new HashMap<java.net.URI, Drawable>();
        uriByDrawable = new WeakHashMap<Drawable, java.net.URI>();
        pendingUris = new HashSet<java.net.URI>();
        uriRequestIds = new HashMap<java.net.URI, Integer>();
        callbacksByRequest = new ConcurrentHashMap<Integer, List<Task>>();
        diskCache = new ImageCache(this, null);
        requestCounter = 0;
        appContext = context.getApplicationContext();
        dispatcher = uiThreadRunner;
        this.config = config;

        // The handlers invoke private methods of this class through reflection
        try {
            // If a method lookup fails, the handler assigned here stays null and the error is only
            // logged.
            memoryLoader = new LoadHandlerBuilder(this).forMethod(strings[2], ImageLoader.class.getDeclaredMethod("", String.class)).register(config.getDispatcher());
            fallbackLoader = new LoadHandlerBuilder(this).forMethod(strings[1], ImageLoader.class.getDeclaredMethod("", String.class)).register(config.getDispatcher());
        } catch (NoSuchMethodException e) {
            SdkLog.logErrorForcedThrowable(TAG, strings[3], e);
        }

        loader = new UriCache(new DownloadCallback(this, null), context, executorService, connectionFactory, diskCache);
        uriRecorder = new ImageUriRecorder(this);
        decoders = new HashMap<String, ValueDecoder>();

        // Each registered key gets its own decoder, but all of them write into the same
        // uriRecorder.
        for (String scheme : registeredKeys) {
            decoders.put(scheme, ValueDecoder.create(uriRecorder));
        }
    }

    public static boolean isRegistered(String scheme) {
        return registeredKeys.contains(scheme);
    }

    /**
     * The source is type-checked before the cast, so a mismatch surfaces as a JSONException.
     * resolveUris uses that exception to try a type-specific converter instead.
     */
    private static <S, T> void applyJson(Converter<S, T> converter, Object source) throws JSONException {
        SdkLog.logDebugLocal(TAG, strings[10] + converter + strings[8] + source);

        if (!converter.getSourceType().isInstance(source)) {
            throw new JSONException(strings[9] + source);
        }

        converter.convert(converter.getSourceType().cast(source));
    }

    /**
     * Only touches the disk cache's use record for the URI; an unparsable string is logged and
     * ignored.
     */
    private void loadUri(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            SdkLog.logWarningForcedThrowable(TAG, strings[12], e);
        }

        if (uri != null) {
            diskCache.markUsed(uri);
        }
    }

    @Override
    public long getCacheSize() {
        return 0L;
    }

    /**
     * Checks the dispatcher thread before anything else, then starts a one-URI request whose
     * completion task is a NoOpTask. Because enqueue replaces the current request, this also
     * supersedes any request still waiting.
     */
    private void scheduleUri(String uriString) {
        config.getDispatcher().checkThread();

        URI uri = null;

        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            SdkLog.logWarningForcedThrowable(TAG, strings[0], e);
        }

        if (uri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(uri);

            NoOpTask cb = new NoOpTask(this);

            enqueue(uris, cb);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setListener(SnapshotManager listener) {
        this.listener = listener;
    }

    /**
     * Clears the recorder first, so the returned list holds only URIs found in these elements. A
     * failure on one element is logged and the loop moves on to the next.
     */
    private synchronized List<URI> resolveUris(List<Element> elements) {
        List<ElementNode> elems = Element.flatten(elements);
        uriRecorder.clearUris();

        for (ElementNode element : elems) {
            try {
                if (element instanceof ValueNode) {
                    ValueNode valueElement = (ValueNode) element;
                    if (decoders.containsKey(valueElement.getKey())) {
                        ValueDecoder decoder = decoders.get(valueElement.getKey());
                        try {
                            applyJson(decoder, valueElement.getValue());
                        } catch (JSONException e) {
                            // Fallback when the decoder rejects the value: a converter chosen by
                            // the node's type gets one more attempt.
                            Converter converter = decoder.getConverter(valueElement.getType());
                            if (converter != null) {
                                applyJson(converter, valueElement.getValue());
                            } else {
                                SdkLog.logWarningForcedThrowable(TAG, strings[25], e);
                            }
                        }
                    }
                }
            } catch (JSONException | ConversionException e) {
                SdkLog.logWarningForcedThrowable(TAG, strings[26], e);
            }
        }

        SdkLog.logDebugLocal(TAG, strings[27] + uriRecorder.getUris());
        return uriRecorder.getUris();
    }

    /**
     * With no URIs there is nothing to wait for, so onComplete runs at once on the caller's thread
     * and not through the UI runner.
     */
    public void loadUris(List<Element> elements, Task onComplete) {
        List<java.net.URI> uris = resolveUris(elements);

        if (uris.isEmpty()) {
            onComplete.run();
        } else {
            enqueue(uris, onComplete);
        }
    }

    /**
     * Starting a request discards the previous request's pending set and callbacks. A later load
     * for the old number fails the check in finishRequest and completes nothing.
     */
    private synchronized void enqueue(List<java.net.URI> uris, Task onComplete) {

        requestCounter++;
        pendingUris.clear();
        callbacksByRequest.clear();

        for (java.net.URI uri : uris) {
            // A URI already held as a drawable never enters the pending set.
            if (drawables.containsKey(uri)) {
                continue;
            }
            SdkLog.logDebugForced(TAG, strings[13] + uri);
            pendingUris.add(uri);

            String scheme = uri.getScheme();
            if (scheme.equals(strings[15])) {
                if (listener != null) {
                    // Remembered so that handleResponse can find this request number when the
                    // listener's data comes back.
                    uriRequestIds.put(uri, requestCounter);
                    listener.requestImage(uri);
                } else {
                    // With no listener the URI could never arrive, so leaving it pending would
                    // block completion forever.
                    pendingUris.remove(uri);
                }
            } else if (scheme.equals(strings[14]) || scheme.equals(strings[17])) {
                loader.load(uri, requestCounter);
            } else if (scheme.equals(strings[18])) {
                //dump it
                pendingUris.remove(uri);
            } else {
                SdkLog.logWarningForced(TAG, strings[16] + uri);
                pendingUris.remove(uri);
            }
        }

        // The callback is registered after the loop, so it is in place before finishRequest can
        // schedule the runner.
        callbacksByRequest.put(requestCounter, new ArrayList<Task>());
        callbacksByRequest.get(requestCounter).add(onComplete);

        // In case there are no pending URIs, immediately complete the request:
        finishRequest(requestCounter);
    }

    /**
     * For example, request 3 waits on two URIs: the first arrival leaves one pending and nothing
     * happens, and the second empties the set and schedules the callbacks. An arrival tagged with
     * request 2 after request 3 has begun is ignored. The disk cache is flushed each time a
     * request completes.
     */
    private synchronized void finishRequest(int requestId) {
        if (requestId == requestCounter && pendingUris.isEmpty()) {
            dispatcher.runLater(new BatchCallbackRunner(this, requestId));
            diskCache.flush();
        }
    }

    /**
     * Drops the URI from the pending set, so the caller's next finishRequest can find the request
     * complete.
     */
    private synchronized void cacheBitmap(URI uri, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
        diskCache.markUsed(uri);
        drawables.put(uri, drawable);
        uriByDrawable.put(drawable, uri);
        pendingUris.remove(uri);

    }

    final synchronized void onBitmapLoaded(URI uri, Bitmap bitmap, int requestId) {
        SdkLog.logInfoForced(TAG, strings[7] + uri);
        cacheBitmap(uri, bitmap);
        finishRequest(requestId);
    }

    /**
     * Rejects input without the expected prefix, then decodes the rest with DataCodec.
     */
    private byte[] decodeDataUri(String dataString) throws IOException {
        if (!dataString.startsWith(strings[6])) {
            throw new IOException(strings[4] + dataString);
        }
        String base64Data = dataString.substring(strings[5].length());

        return DataCodec.decode(base64Data);
    }

    public void handleResponse(JSONObject data) {

        try {
            // Reads the payload and its URI from the JSON object, decodes the bitmap, and stores
            // the raw bytes in the disk cache even if no request is waiting.
            byte[] bytes = decodeDataUri(data.getString(strings[20]));
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            URI uri = new URI(data.getString(strings[23]));

            diskCache.put(uri, bytes);

            // A URI that was never requested from the listener is only logged; its bytes stay on
            // disk.
            if (uriRequestIds.containsKey(uri)) {
                onBitmapLoaded(uri, bitmap, uriRequestIds.get(uri));
            } else {
                SdkLog.logInfoForced(TAG, strings[24] + uri);
            }
        } catch (JSONException e) {
            SdkLog.logInfoForcedThrowable(TAG, strings[19], e);
        } catch (IOException e) {
            SdkLog.logInfoForcedThrowable(TAG, strings[21], e);
        } catch (URISyntaxException e) {
            SdkLog.logInfoForcedThrowable(TAG, strings[22], e);
        }
    }

    /**
     * Fills the drawables from the loader's cached bitmaps only, without starting a request.
     * Missing bitmaps are logged and skipped, and onComplete runs on the caller's thread.
     */
    @Override
    public void dispatchStart(Request asset, Task onComplete) {
        List<java.net.URI> uris = resolveUris(asset.getElements());
        for (java.net.URI uri : uris) {
            Bitmap bitmap = loader.getCachedBitmap(uri);
            if (bitmap == null) {
                SdkLog.logWarningForced(TAG, String.format(strings[11], uri));
                continue;
            }
            cacheBitmap(uri, bitmap);
        }

        onComplete.run();
    }

    /**
     * Does the full load, which may wait on the network or the listener before calling onComplete.
     */
    @Override
    public void dispatchEnd(Request asset, Task onComplete) {
        loadUris(asset.getElements(), onComplete);
    }

    public ValueConfig createWorker() {
        return new ImageValueConfig(this, null);
    }

    /**
     * Returns true for elements that name no URIs. resolveUris holds the same lock, and the lock
     * is reentrant.
     */
    public synchronized boolean isCached(List<Element> elements) {
        for (URI uri : resolveUris(elements)) {
			if (!drawables.containsKey(uri)) {
				return false;
			}
        }
        return true;
    }

    public static boolean flag;
    static boolean stopEarly;

    static {

        // Strings are kept XOR-encoded and decoded once when the class loads
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] bin = new String[28];

        for (int row = 0; row < bin.length; row++) {
            char[] bit = encoded[row].toCharArray();
            for (int chunk = 0; chunk < bit.length; chunk++) {
                int key;
                // The key depends on the character's position modulo 5; for example, the character
                // at index 7 uses the third key, 82.
                switch (chunk % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 99;
                    break;
                }
                bit[chunk] = (char) (bit[chunk] ^ key);
            }
            // Interned, so equal decoded strings share one instance.
            bin[row] = new String(bit).intern();
        }

        strings = bin;
        TAG = ImageLoader.class.getSimpleName();
        // Wrapped so that callers of isRegistered and the decoder setup cannot change the set.
        registeredKeys = Collections.unmodifiableSet(new RegisteredKeySet());
    }
}
