/*
 * Running state that the facade holds in Apptimize.core. The constructor takes the store, the sync
 * link, the service controller and the event sink, and Apptimize.start fills the package-visible
 * part fields afterwards. initialize then starts the parts in a fixed order on the worker thread,
 * and shutdown marks the store disabled and stops uploading, syncing and the watchdog. Most
 * getters forward to the DataStore, which also serves as the VariantManager.
 */
package com.apptimize;

import android.content.Context;
import android.os.Messenger;

import java.util.EnumSet;
import java.util.Map;

/**
 * The SDK's running state behind the facade ({@link Apptimize#core}): the store, the sync link and the service.
 */
final class ApptimizeCore {
    static final String TAG = ApptimizeCore.class.getSimpleName();

    private final Context context;
    private final String appKey;
    private final ApptimizeOptions options;
    private final DataStore store;
    private final SyncController syncController;
    private final ServiceController serviceController;
    private final EventSink dispatcher;

    // The other parts the start creates and joins.
    PairingManager pairingManager;
    EntryManager entryManager;
    PersistentStore persistentStore;
    SessionTracker sessionTracker;
    ChangeManager changeManager;
    UiThreadRunner uiTracker;
    ActivityTracker activityTracker;
    WatchdogController watchdogController;
    ViewBindingManager viewBindingManager;
    ImageLoader imageLoader;
    DialogInterceptor dialogInterceptor;

    /**
     * @param syncController    may be null (no dashboard link)
     * @param serviceController may be null (no service process)
     */
    ApptimizeCore(Context context, String appKey, ApptimizeOptions options, DataStore store,
                  SyncController syncController, ServiceController serviceController, EventSink dispatcher) {
        this.context = context;
        this.appKey = appKey;
        this.options = options;
        this.store = store;
        this.syncController = syncController;
        this.serviceController = serviceController;
        this.dispatcher = dispatcher;
    }

    /**
     * Runs on the worker thread once, from {@link InitAction}.
     */
    void initialize() {
        // Every part is null-checked, so a core built without some of them still initializes the
        // rest.
        if (persistentStore != null) {
            // over a database that can't be opened this fails alone: the start goes on
            SafeRunner.run(TAG, persistentStore::loadAll);
        }
        if (entryManager != null) {
            entryManager.post(new MarkReadyTask(entryManager));
        }
        if (sessionTracker != null) {
            // The session starts at the current wall-clock time, and the call passes whether a
            // sync controller exists.
            sessionTracker.configure(System.currentTimeMillis(), null, syncController != null, true);
        }
        if (syncController != null) {
            // The opt-out follows the facade's offline flag as it stands at initialization.
            syncController.setOptedOut(Apptimize.offline);
            syncController.begin();
        }
        if (serviceController != null) {
            // the service layer is the last part started: its failure stops no other part
            SafeRunner.run(TAG, () -> serviceController.initialize(context));
        }
    }

    void shutdown() {
        // The store is marked disabled first; only then are the upload queue, the sync link and
        // the watchdog stopped.
        store.disabled = true;
        if (store.uploadQueue != null) {
            store.uploadQueue.stop();
        }
        if (syncController != null) {
            syncController.stop();
        }
        if (watchdogController != null) {
            watchdogController.onBackground();
        }
    }

    String getAppKey() {
        return appKey;
    }

    ApptimizeOptions getOptions() {
        return options;
    }

    DataStore getStore() {
        return store;
    }

    SyncController getSyncController() {
        return syncController;
    }

    VariantManager getVariantManager() {
        return store;
    }

    EventSink getDispatcher() {
        return dispatcher;
    }

    Messenger getMessenger() {
        // Null when the core has no service controller.
        return serviceController != null ? serviceController.getMessenger() : null;
    }

    void setUserId(String userId) {
        store.setUserId(userId);
    }

    /**
     * The customer user id.
     */
    String getCustomerUserId() {
        return store.getUserId();
    }

    /**
     * The user attributes targeting sees.
     */
    Object getUserAttributes() {
        return store.getUserAttributes();
    }

    /**
     * Looks in the store first and falls back to Apptimize.dynamicVariables; only a Number counts.
     * So 9.5 under "price" gives 9.5, while a missing name, null or the String "9.5" gives
     * defaultValue.
     */
    Double getDoubleValue(String name, double defaultValue, ApptimizeOptions options) {
        Object value = store.getValue(name);
        if (value == null) {
            value = Apptimize.dynamicVariables.get(name);
        }
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    EnumSet<Apptimize.ApptimizeMetadataStateFlags> getMetadataStateFlags() {
        return store.getMetadataStateFlags();
    }

    Map<String, ApptimizeTestInfo> getTestInfo(ApptimizeOptions options) {
        return store.getTestInfo();
    }

    /**
     * Receives the SDK's internal events (e.g. the session event of {@link SessionTracker}).
     */
    interface EventSink {
        void dispatch(EventType type, Object payload);
    }
}
