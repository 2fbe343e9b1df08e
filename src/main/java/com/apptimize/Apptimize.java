/*
 * Public static facade of the SDK. setup builds every part once, joins them and publishes the
 * result in core, and the other public calls then reach that core. Mutating calls run inside
 * SafeRunner, so their exceptions stay inside the SDK. disable clears core again; afterwards the
 * getters fall back to default options. The static state here (dynamicVariables, offline, the call
 * guards) is shared with the rest of the package.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public final class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    static final String sdkTag = TAG;

    static boolean flowFlag;
    static boolean altControlFlow;
    static boolean breakLoops;
    static boolean D;
    static boolean DEBUG;
    static boolean controlFlag;

    /**
     * core and instance always hold the same object: they are set together in start and cleared
     * together in disable. They are volatile so other threads see the new core as soon as it is
     * published.
     */
    static volatile ApptimizeCore core;
    static volatile ApptimizeCore instance;

    /**
     * start sets both to the kill switch's logMessage.
     */
    static CallGuard callGuard;
    static CallGuard logger;

    static NetworkController networkController;
    /**
     * Read when start builds the SyncController and again when ApptimizeCore.initialize sets the
     * sync opt-out.
     */
    static volatile boolean offline;

    /**
     * Synchronized because setters and getters may run on different threads;
     * ApptimizeCore.getDoubleValue reads it when the store has no value for the name.
     */
    static final Map<String, Object> dynamicVariables = Collections.synchronizedMap(new HashMap<String, Object>());

    private Apptimize() {
    }

    /**
     * Starts the SDK: creates its parts, joins them and initialises the core on the worker thread.
     * Call it once, on the main thread, with the app's context, its app key and the options
     * (the server's base URL among them).
     */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions options) {
        // what the start throws (a stored value of another type under a hidden key) leaves the SDK unstarted
        SafeRunner.run(TAG, () -> start(context, appKey, options));
    }

    private static void start(Context context, String appKey, ApptimizeOptions options) {
        // Makes a repeated setup after a successful one a no-op.
        if (core != null) {
            return;
        }
        final Context app = context.getApplicationContext();
        final ApptimizeOptions opts = options != null ? options : new ApptimizeOptions();
        // Applied first so that every part built below logs at the chosen level.
        SdkLog.setLogLevel(opts.getLogLevel());
        WorkerThread worker = new WorkerThread();
        try {
            worker.start();
        } catch (InterruptedException e) {
            // Restores the interrupt status and gives up before any other part is created.
            Thread.currentThread().interrupt();
            return;
        }
        SdkServices services = new SdkServices(app.getMainLooper());
        KillSwitch killSwitch = new KillSwitch(app, services, DeviceAppInfo.isMainProcess(app), true);
        // Both guards route through the kill switch from here on, and they are set before the
        // usability check, so a blocked device has them as well.
        callGuard = logger = killSwitch::logMessage;
        killSwitch.flushEvents(services);
        // Checked before any server constant, database or handler thread is set up, so a blocked
        // device gets none of them; onDeviceBlocked runs disable, which stops the worker again.
        if (!killSwitch.isUsable()) {
            // the kill switch stored for this device: the SDK stops here
            onDeviceBlocked();
            return;
        }
        MainThreadBreadcrumbs.instance = new MainThreadBreadcrumbs();

        final ServerConstants urls = new ServerConstants(opts.getServerUrl());
        ServerConstants.setActive(urls);
        HandlerThread entryThread = new HandlerThread(EntryManager.class.getSimpleName());
        // Started here because getLooper below needs a running thread.
        entryThread.start();
        StoreHandle database = RecordDatabaseHelper.getInstance(app, DatabaseType.PRIMARY, TaskExecutors.background);
        final EntryManager entries = new EntryManager(services, database, entryThread.getLooper(), urls.getUploadUrl());
        services.records = entries;
        // The flush scheduler uploads through the entry manager, and the last argument restarts
        // the Runtime singleton. Both are lambdas, so they act on whatever exists when they fire.
        final DataStore store = new DataStore(app, appKey, new FlushScheduler(entries::upload), () -> Runtime.getInstance().restart());
        PersistentStore persistent = new PersistentStore(new StateLock(), database, services);
        persistent.register(PersistentStore.objectKey, new DataStore.ResultsValue(store, services));
        Runtime runtime = Runtime.create(app, store, services, new ApiClient(new HttpClient()));

        PairingManager pairing = new PairingManager(app, services, appKey, appKey, appKey, store, opts, new Properties());
        // Device pairing for the sync link and the offline flag are read once, here; pairing then
        // reports later state changes to the SyncController through setStateListener.
        final SyncController sync = new SyncController(appKey, DeviceAppInfo.getStoredId(app, services), app.getPackageName(),
                urls.getSyncUrl(), new HttpRequestFactory(new HttpClient()), store, runtime, services, offline,
                pairing.isPairingActive() && pairing.getDevicePairingEnabled(), false);
        pairing.setStateListener(sync);

        final ApptimizeCore created = new ApptimizeCore(app, appKey, opts, store, sync,
                new ServiceController(new Host()), services::dispatch);
        created.pairingManager = pairing;
        created.entryManager = entries;
        created.persistentStore = persistent;
        created.sessionTracker = new SessionTracker();
        // The evaluation context is built on each call from the store's current user, attributes,
        // participation and session state, so targeting sees values set after setup.
        created.changeManager = new ChangeManager(TaskExecutors.background, subject -> new EvalContext(store.getUserId(),
                store.getUserAttributes(), store.getAppAttributes(), store.getDeviceAttributes(), store.getParticipation(),
                store.getSessionState(), SessionInfo.current(), -1));
        // The store and the change manager share this one keyStates object.
        store.keyStates = created.changeManager.keyStates;
        store.resultsHandler = new ResultsHandler(store, services, new PreprocessorChain(created.changeManager.getListener(), null),
                killSwitch, persistent::save);
        // Created before the ActivityTracker, which forwards resume and pause to it.
        created.uiTracker = new UiThreadRunner();
        created.activityTracker = new ActivityTracker((Application) app, created.uiTracker);
        // Both app listeners are wrapped with the kill switch; AppState pauses sync in the
        // background and also serves as the watchdog's config.
        created.activityTracker.addListener(new GatedActivityListener(killSwitch, new LifecycleListener(store)));
        AppState appState = new AppState(sync);
        created.activityTracker.addListener(new GatedActivityListener(killSwitch, appState));
        created.watchdogController = new WatchdogController(services, appState);
        created.imageLoader = new ImageLoader(app, created.uiTracker, TaskExecutors.background,
                new HttpClient()::open, services);
        // SnapshotManager gets its own single-thread executor and becomes the image loader's
        // listener below.
        SnapshotManager shots = new SnapshotManager(urls.getScreenshotUrl(), new HttpClient()::open, Executors.newSingleThreadExecutor(),
                created.imageLoader, sync.clientId);
        created.imageLoader.setListener(shots);
        AttributeRegistry config = new AttributeRegistry();
        config.addImageBinding(created.imageLoader.createWorker());
        ViewEvents events = new ViewEvents();
        ComponentBuilder views = new ComponentBuilder(config, created.uiTracker, services, store, created.imageLoader, shots,
                events);
        created.viewBindingManager = views.manager;
        // views joins the tracker's lifecycle listeners and the dialog interceptor's listeners,
        // and it becomes the sync link's command handler; the sync link also gets the ViewEvents
        // listener.
        created.activityTracker.listeners.add(views);
        created.dialogInterceptor = new DialogInterceptor(created.uiTracker, services);
        created.dialogInterceptor.addListener(views);
        sync.setCommandHandler(views);
        sync.attachListener(events);
        // Lifecycle callbacks registered above report only later events, so an activity found from
        // the passed context is handed to the UI runner as resumed now.
        Activity current = DeviceAppInfo.findActivity(context);
        if (current != null) {
            created.uiTracker.onResume(current);
        }
        // Published only after every part is joined and before the upload queue, the runtime and
        // InitTask start, so work they begin already finds the core.
        core = instance = created;
        store.uploadQueue.start(FlushScheduler.periodMillis);
        // The runtime's second argument is the decimal string of the metadata URL list's hashCode.
        runtime.start(urls.getMetadataUrls(), Integer.toString(urls.getMetadataUrls().hashCode()));
        new InitTask().run();
    }

    public static void setCustomerUserId(String customerUserId) {
        SafeRunner.run(TAG, new SetCustomerUserTask(customerUserId));
    }

    public static void setOffline(boolean isOffline) {
        SafeRunner.run(TAG, new SetOfflineTask(isOffline));
    }

    public static void forceVariant(long variantId) {
        SafeRunner.run(TAG, new VariantTask(variantId));
    }

    public static void setDynamicVariable(String name, Object value) {
        SafeRunner.run(TAG, new DynamicVariableSetter(name, value));
    }

    public static double getDoubleVariable(String name, double defaultValue) {
        // With no core, options() supplies fresh default options; the value itself comes from
        // DoubleFetcher.
        return new DoubleFetcher(defaultValue, name, options()).fetch();
    }

    public static Object getValue() {
        return new FetchWrapper().fetch();
    }

    public static String getString() {
        return new StringFetcher().fetch();
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new TestInfoFetcher(options()).fetch();
    }

    public static EnumSet<ApptimizeMetadataStateFlags> getMetadataState() {
        return new MetadataFlagsFetcher().fetch();
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        // These store-backed setters reach core through store(); before setup or after disable
        // core is null, and the call throws inside SafeRunner.run.
        SafeRunner.run(TAG, () -> store().testRunListener = listener);
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        SafeRunner.run(TAG, () -> store().enrollmentListener = listener);
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        SafeRunner.run(TAG, () -> store().experimentRunListener = listener);
    }

    public static void addMetadataStateChangedListener(MetadataStateChangedListener listener) {
        SafeRunner.run(TAG, () -> store().metadataListeners.add(listener));
    }

    /** The app's pairing UI: it gets the pairing code to show. */
    public static void setPairingCallback(CustomerCallback callback) {
        SafeRunner.run(TAG, () -> core.pairingManager.registerCallback(callback));
    }

    private static ApptimizeOptions options() {
        // Reads core once into a local, so a concurrent disable cannot null it between the check
        // and the call.
        ApptimizeCore current = core;
        return current != null ? current.getOptions() : new ApptimizeOptions();
    }

    private static DataStore store() {
        return core.getStore();
    }

    static ApptimizeCore getCore() {
        return core;
    }

    /**
     * Stops the SDK for the rest of the process: no core, no sync.
     */
    static void disable() {
        // The disabled flag is set before core is cleared, and core is cleared before shutdown
        // runs, so facade calls made during shutdown already find no core.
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
        SdkLog.logInfoForced(TAG, message);
    }

    /**
     * The device was blocked at runtime: stop the active work.
     */
    static void onDeviceBlocked() {
        disable();
    }

    /**
     * The core as the service layer sees it.
     */
    private static final class Host implements SdkHost {
        @Override
        public void reportError(EventType type, Throwable cause) {
            SdkLog.logErrorThrowable(TAG, type.name(), cause);
        }

        @Override
        public void start() {
            new InitTask().run();
        }

        @Override
        public void stop() {
            disable();
        }

        @Override
        public void refresh() {
            ApptimizeCore current = core;
            if (current != null) {
                current.getStore().refresh();
            }
        }
    }

    /**
     * Foreground and background: the dashboard link runs only in the foreground, and so does the watchdog.
     */
    private static final class AppState implements AppLifecycleListener, WatchdogConfig {
        private final SyncController sync;
        private volatile ActivityListener watchdog;
        private volatile boolean background = true;

        AppState(SyncController sync) {
            this.sync = sync;
        }

        @Override
        public void attach(ActivityListener listener) {
            watchdog = listener;
        }

        @Override
        public boolean isEnabled() {
            return !background;
        }

        @Override
        public void onBackgrounded() {
            background = true;
            sync.setPaused(true);
            if (watchdog != null) {
                watchdog.onBackground();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            background = false;
            sync.setPaused(false);
            if (watchdog != null) {
                watchdog.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }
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
