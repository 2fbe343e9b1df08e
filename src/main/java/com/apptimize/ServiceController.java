/*
 * Coordinates the SDK's per-process services. Before initialize, it uses an in-process lock, a
 * local event dispatcher and a no-op messenger channel. initialize, which needs an Application
 * context, swaps in a pid file lock in the app's files directory, starts a service dispatcher, and
 * uses a real messenger channel only when the current process is the service process. Event,
 * tracking and session calls go to the dispatcher, and message calls go to the channel. runLocked
 * serializes tasks across threads through synchronized and across processes through the file lock.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ServiceController {
    SdkHost host;
    private FileLock processLock;
    private Context context;
    private Map<String, ServiceHandler> handlers;
    private EventDispatcher dispatcher;
    private MessengerChannel messageHandler;
    private boolean started;
    /**
     * Set to true by the first onStart call and never cleared, so the dispatcher's onStart runs at
     * most once per controller.
     */
    boolean shutdown;
    /**
     * These two are static, so the process check is cached for the whole process and shared by
     * every controller.
     */
    private static boolean inServiceProcess;
    private static boolean inServiceProcessChecked;
    public static boolean enabled;
    private static final String tag;
    /**
     * Filled in the static block; strings[0] names the lock file and the other entries are
     * messages for errors and logs.
     */
    private static final String[] strings;
    
    /**
     * These defaults let the controller take calls before initialize runs.
     */
    public ServiceController(final SdkHost host) {
        this.started = false;
        this.shutdown = false;
        this.host = host;
        this.processLock = new InProcessLock();
        this.handlers = new HashMap<String, ServiceHandler>();
        this.dispatcher = new LocalEventDispatcher(this);
        this.messageHandler = new NoOpMessengerChannel();
    }
    
    /**
     * A later registration under the same name replaces the earlier handler.
     */
    public void registerHandler(final String name, final ServiceHandler handler) {
        this.handlers.put(name, handler);
    }
    
    public void initialize(final Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(ServiceController.strings[1]);
        }
        // context and started must be set before isServiceProcess is called, because it returns
        // true while not started and reads context otherwise.
        this.context = context;
        // The lock file lives in the app's files directory, so every process of the app locks the
        // same file.
        this.processLock = new PidFileLock(new File(context.getFilesDir(), ServiceController.strings[0]));
        this.started = true;
        this.messageHandler = (this.isServiceProcess() ? new ServiceMessengerChannel(this, context, this.host) : new NoOpMessengerChannel());
        this.dispatcher = new ServiceEventDispatcher(this, context, this.host);
        // The dispatcher is started only after the lock, channel and context are in place.
        this.dispatcher.start();
    }
    
    public Messenger getMessenger() {
        // Returns null until initialize has run.
        return this.started ? this.messageHandler.getMessenger() : null;
    }
    
    public boolean isStarted() {
        return this.started;
    }
    
    public boolean isServiceProcess() {
        // Before initialize, the code assumes the service process, so assertServiceProcess stays
        // quiet.
        if (!this.started) {
            return true;
        }
        if (!ServiceController.inServiceProcessChecked) {
            // The name declared for ApptimizeService is compared with the current process name
            // once per process; after that, the cached flag is returned.
            ServiceController.inServiceProcess = DeviceAppInfo.getServiceProcessName(this.context, ApptimizeService.class.getName()).equals(DeviceAppInfo.getCurrentProcessName(this.context));
            ServiceController.inServiceProcessChecked = true;
        }
        return ServiceController.inServiceProcess;
    }
    
    public void assertServiceProcess() {
        // This logs and reports WRONG_PROCESS but does not throw, so the caller carries on.
        if (!this.isServiceProcess()) {
            SdkLog.logErrorThrowable(ServiceController.tag, ServiceController.strings[2], new Exception());
            this.host.reportError(EventType.WRONG_PROCESS, new Exception());
        }
    }
    
    public synchronized void runLocked(final Task task) {
        try {
            // If lock throws, the inner try is never entered and release is skipped.
            this.processLock.lock();
            try {
                task.run();
            }
            finally {
                // Releasing in finally unlocks even when the task throws; the task's runtime
                // exceptions then still propagate.
                this.processLock.release();
            }
        }
        catch (IOException ex) {
            // An IOException from locking or releasing is logged and reported, not passed to the
            // caller.
            SdkLog.logErrorThrowable(ServiceController.tag, ServiceController.strings[3], ex);
            this.host.reportError(EventType.PROCESS_LOCK_FAILED, ex);
        }
    }
    
    public void queueEvent(final String category, final String name, final long time, final Object[] args) {
        this.dispatcher.queueEvent(category, name, time, args);
    }
    
    public void sendEvent(final String category, final String name, final long time, final Object[] args) {
        this.dispatcher.sendEvent(category, name, time, args);
    }
    
    void dispatchMessage(final Message message) {
        this.messageHandler.handleMessage(message);
    }

    void receiveMessage(final Message message) {
        // Forwards to dispatchMessage, so incoming messages reach whichever channel initialize
        // chose.
        dispatchMessage(message);
    }

    void refresh() {
        this.host.refresh();
    }
    
    public void sendMessage(final Message message) {
        this.messageHandler.sendMessage(message);
    }
    
    public void logTiming(final String name, final long millis) {
        // Unlike the other forwarding methods, this one is ignored before initialize.
        if (this.started) {
            this.messageHandler.logTiming(name, millis);
        }
    }
    
    public void track(final TrackEvent event) {
        this.dispatcher.track(event);
    }
    
    public void startSession() {
        this.dispatcher.startSession();
    }
    
    public void endSession() {
        this.dispatcher.endSession();
    }
    
    public int getSessionId() {
        return this.dispatcher.getSessionId();
    }
    
    ServiceHandler getHandler(final String name) {
        return this.handlers.get(name);
    }
    
    public void onStart() {
        if (!this.shutdown) {
            this.shutdown = true;
            this.dispatcher.onStart();
        }
    }
    
    static {
        // Each entry is decoded once at class load and stored in strings by the same index.
        final String[] encoded = {"", "", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        tag = ServiceController.class.getSimpleName();
        inServiceProcess = false;
        inServiceProcessChecked = false;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(final String encoded) {
        // This uses the same five-position key cycle as the other decode, with different key
        // values.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
