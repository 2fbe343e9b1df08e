/*
 * Waits for two inputs, a session configuration and a sync time, which may arrive in either order.
 * Once both are recorded it dispatches a SESSION task that carries this tracker and an id chosen
 * from the worker thread mode. All three methods are synchronized on the tracker, so the fields
 * are set before the flags are checked. The flags are never reset, so every later configure or
 * setSyncTime call dispatches again.
 */
package com.apptimize;

/*package*/ class SessionTracker {

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-encoded with a five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on i % 5, so index 5 reuses the index 0 key.
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private boolean configured = false;
    long configMillis;
    Long timeoutMillis;
    Boolean recording;
    Boolean sampled;

    private boolean synced = false;
    long syncMillis;
    boolean mainThread;

    SessionTracker() {}

    public synchronized void configure(long configMillis, Long timeoutMillis, boolean recording, boolean sampled) {
        MainThreadBreadcrumbs.log(strings[2] + configMillis + strings[1] + recording + strings[0] + sampled);
        // Records whether the configuration call ran on the main thread, stored with the other
        // configuration fields that the dispatched task receives through this tracker.
        this.mainThread = DeviceAppInfo.isMainThread();
        this.configMillis = configMillis;
        this.timeoutMillis = timeoutMillis;
        this.recording = recording;
        this.sampled = sampled;
        this.configured = true;
        maybeDispatch();
    }

    public synchronized void setSyncTime(long syncMillis) {
        MainThreadBreadcrumbs.log(strings[7] + syncMillis + strings[6]);
        this.syncMillis = syncMillis;
        this.synced = true;
        maybeDispatch();
    }

    private synchronized void maybeDispatch() {
        if (configured && synced) {
            final String sessionId;
            // Three-way choice: ACTIVE, PASSIVE, and any other mode, including null, which falls
            // to the last branch.
            if (WorkerThread.mode == WorkerMode.ACTIVE) {
                sessionId = strings[3];
            } else if (WorkerThread.mode == WorkerMode.PASSIVE) {
                sessionId = strings[5];
            } else {
                sessionId = strings[4];
            }
            Apptimize.core.getDispatcher().dispatch(EventType.SESSION, new SessionTrackerTask(this, sessionId));
        }
    }
}
