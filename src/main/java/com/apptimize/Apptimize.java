package com.apptimize;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    static final String sdkTag = TAG;

    static boolean flowFlag;
    static boolean altControlFlow;
    static boolean breakLoops;
    static boolean D;
    static boolean DEBUG;
    static boolean controlFlag;

    static volatile ApptimizeCore core;
    static volatile ApptimizeCore instance;

    static CallGuard callGuard;
    static CallGuard logger;

    static NetworkController networkController;
    static volatile boolean offline;

    static final Map<String, Object> dynamicVariables = Collections.synchronizedMap(new HashMap<String, Object>());

    private Apptimize() {
    }

    static ApptimizeCore getCore() {
        return core;
    }

    /**
     * Stops the SDK for the rest of the process: no core, no sync.
     */
    static void disable() {
        Settings.sdkDisabled = true;
        ApptimizeCore current = core;
        core = null;
        instance = null;
        if (current != null) {
            current.shutdown();
        }
        WorkerThread worker = WorkerThread.instance;
        if (worker != null) {
            worker.stop();
        }
    }

    static void logMessage(String message) {
        Log2.logInfoForced(TAG, message);
    }

    /**
     * The device was blocked at runtime: stop the active work.
     */
    static void onLoggingEnabled() {
        disable();
    }

    /**
     * Decides whether a call is skipped (true when the SDK is blocked for this device).
     */
    interface CallGuard {
        boolean shouldSkip(ApptimizeOptions.LogLevel level, String tag, String message);

        default boolean shouldLog(ApptimizeOptions.LogLevel level, String tag, String message) {
            return shouldSkip(level, tag, message);
        }
    }

    /**
     * Takes the offline switch when the app routes network access itself.
     */
    interface NetworkController {
        void setOffline(boolean offline);
    }

    public enum ApptimizeMetadataStateFlags {
        AVAILABLE,
        UP_TO_DATE,
        REFRESHING
    }

    public interface MetadataStateChangedListener {
        void onMetadataStateChanged(EnumSet<ApptimizeMetadataStateFlags> flags);

        void onApptimizeForegrounded(boolean willRefreshMetadata);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public enum IsFirstTestRun {
        YES,
        NO
    }

    public enum UnenrollmentReason {
        VARIANT_CHANGED,
        EXPERIMENT_STOPPED
    }
}
