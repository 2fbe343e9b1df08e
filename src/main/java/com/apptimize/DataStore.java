/*
 * Holds the SDK's session state behind the store's own monitor: metadata with its URL hash and
 * ETag, results, enrollments, forced variants, attributes and prefixed values. Metadata comes in
 * through apply, which skips a document it already holds, and then goes to the results handler.
 * handleSessionUpdate takes a results snapshot and turns its entries into values and enrollment
 * changes. Mutators change fields under the lock and notify only after leaving it, and app
 * listener callbacks are posted to the main thread. The user id is saved in preferences per app
 * key, so load must run before getUserId returns the saved id.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's experiment and user state: metadata, results, enrollments, attributes, and the app's listeners.
 */
final class DataStore implements VariantManager {
    static final String TAG = DataStore.class.getSimpleName();
    /**
     * Joined with the app key in prefs(), so each app key gets its own preferences file named
     * after this class.
     */
    private static final String PREFS_NAME = DataStore.class.getName();
    private static final String PREF_USER_ID = "userId";

    /** Where the store's listeners are told of changes: the main thread. */
    static Executor notifyQueue = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Copy-on-write lists let any thread add a listener while another iterates, with no lock.
     */
    final List<ListenerEntry> listeners = new CopyOnWriteArrayList<ListenerEntry>();
    final List<Apptimize.MetadataStateChangedListener> metadataListeners = new CopyOnWriteArrayList<Apptimize.MetadataStateChangedListener>();
    /**
     * onEnrolled reads each of these once into a local, so a listener cleared meanwhile is skipped
     * rather than dereferenced.
     */
    volatile Apptimize.OnTestRunListener testRunListener;
    volatile Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    volatile Apptimize.OnExperimentRunListener experimentRunListener;

    /**
     * refresh returns at once while this is set.
     */
    volatile boolean disabled;
    volatile boolean explicitEnableRequired;
    final SessionTimer sessionTimer = new SessionTimer();
    final FlushScheduler uploadQueue;
    final DeviceState deviceState = new DeviceState();
    /** Told of session updates, resets and device states (by the results and by {@link Runtime}). */
    final SessionListener experimentListener = new ExperimentListener(this);
    /** Told of the variants the results enroll the user in and drop. */
    final EnrollmentListener enrollments = new ExperimentListenerAdapter(this);
    /** Evaluates the applied metadata into results; set by the start (none: metadata is only kept). */
    volatile ResultsHandler resultsHandler;
    /** The remote keys' contents, by URL, as the change manager fetched them. */
    volatile Map<String, String> keyStates = Collections.emptyMap();

    private final Context context;
    private final String appKey;
    /**
     * Results write only the DEFAULT prefix, so entries under other prefixes survive session
     * updates.
     */
    private final PrefixedMap values = new PrefixedMap();
    private final Runnable refreshAction;

    /**
     * Never negative, because changeActivityCount clamps it at zero.
     */
    private int activityCount;
    private long ownerId;
    private String userId;
    private final Map<String, Object> userAttributes = new HashMap<String, Object>();
    private final Map<String, Object> appAttributes = new HashMap<String, Object>();
    private final Map<String, Object> deviceAttributes = new HashMap<String, Object>();
    private DeviceInfo deviceInfo;
    private Metadata metadata;
    /**
     * Together with etag, identifies the held document so that apply can skip a repeated download.
     */
    private String urlHash;
    private String etag;
    /**
     * True from the start of refresh until apply or endRefresh; it drives the REFRESHING and
     * UP_TO_DATE flags.
     */
    private boolean refreshing;
    /**
     * Starts as an empty snapshot, and reset restores one, so reads before any results see no
     * entries.
     */
    private ConfigSnapshot results = new ConfigSnapshot();
    private Command lastCommand;
    /**
     * Keyed by variant id and kept in insertion order. When two variants share an experiment name,
     * getTestInfo and getParticipation keep the one enrolled later.
     */
    private final Map<Long, Variant> enrolled = new LinkedHashMap<Long, Variant>();
    /**
     * Only ever added to, and reset leaves it alone, so firstRun is true just once per variant id
     * for the life of the store.
     */
    private final Set<Long> seenVariants = new HashSet<Long>();
    private final Set<Long> forcedVariants = new HashSet<Long>();

    /**
     * @param uploadQueue   flushes the stored records when the app goes to the background
     * @param refreshAction starts a metadata download (may be null: nothing to refresh)
     */
    DataStore(Context context, String appKey, FlushScheduler uploadQueue, Runnable refreshAction) {
        this.context = context;
        this.appKey = appKey;
        this.uploadQueue = uploadQueue;
        this.refreshAction = refreshAction;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME + "." + appKey, Context.MODE_PRIVATE);
    }

    /**
     * Calls run directly on the caller's thread, not through notifyQueue; every caller does this
     * after leaving the lock.
     */
    private void scheduleNotify() {
        new ScheduleNotifyTask(this).run();
    }

    /**
     * The flags are computed now under the lock and posted with the task, so listeners get the
     * state of this moment even if it changes before the post runs.
     */
    private void notifyMetadataState() {
        DeviceAppInfo.postOnMainThread(new NotifyMetadataStateTask(this, getMetadataStateFlags()));
    }

    void addListener(ListenerEntry listener) {
        listeners.add(listener);
    }

    /**
     * Clamps at zero: a count of 0 with delta -1 stays 0 rather than going to -1.
     */
    synchronized void changeActivityCount(int delta) {
        activityCount = Math.max(0, activityCount + delta);
    }

    synchronized int getActivityCount() {
        return activityCount;
    }

    /**
     * The app came to the foreground: tell the listeners and download fresh metadata.
     */
    void refresh() {
        if (disabled) {
            return;
        }
        synchronized (this) {
            // Set only when there is something to download, so without an action the flags never
            // show REFRESHING.
            refreshing = refreshAction != null;
        }
        // Posted before the download starts; the flag tells the foreground task whether a refresh
        // follows.
        DeviceAppInfo.postOnMainThread(new NotifyForegroundTask(this, refreshAction != null));
        if (refreshAction != null) {
            // Sent before refreshAction runs, so listeners see REFRESHING even if the download
            // finishes synchronously and clears it.
            notifyMetadataState();
            refreshAction.run();
        }
    }

    /** @return whether the metadata was taken (it is not when the same document is known already) */
    boolean apply(Metadata newMetadata, String newUrlHash, String newEtag, boolean force) {
        synchronized (this) {
            // Cleared even when the document is skipped, so a repeated download still ends the
            // refresh.
            refreshing = false;
            // A document is skipped only when it is not forced, metadata is held, the new ETag is
            // non-null and equal, and the URL hashes pass Utils.equalsNullSafe. For example, ETag
            // "a" again with the same hash returns false, while a null new ETag always applies.
            if (!force && metadata != null && newEtag != null && newEtag.equals(etag) && Utils.equalsNullSafe(urlHash, newUrlHash)) {
                return false;
            }
            metadata = newMetadata;
            urlHash = newUrlHash;
            etag = newEtag;
        }
        // Notifications go out only after the lock is released.
        notifyMetadataState();
        scheduleNotify();
        return true;
    }

    /** Applies downloaded metadata, evaluates it into results, then runs the callback. */
    void apply(Metadata newMetadata, String newUrlHash, String newEtag, Task callback) {
        // Read once, so a concurrent change to resultsHandler cannot separate the null check from
        // the call.
        ResultsHandler handler = resultsHandler;
        if (apply(newMetadata, newUrlHash, newEtag, false) && handler != null) {
            handler.process(newMetadata, callback);
        } else {
            // Runs right away on this thread when the metadata was skipped or no handler is set.
            callback.run();
        }
    }

    /** A metadata download ended without new metadata: the store is no longer refreshing. */
    void endRefresh() {
        synchronized (this) {
            // Returns without notifying when no refresh is pending, so repeated calls send a
            // single state change.
            if (!refreshing) {
                return;
            }
            refreshing = false;
        }
        notifyMetadataState();
    }

    /**
     * Used by ResultsValue.set: persisted results reach the experiment listener as a changed
     * session update.
     */
    static void applyResults(DataStore store, ConfigSnapshot snapshot) {
        store.experimentListener.onSessionUpdate(true, snapshot);
    }

    synchronized Metadata getMetadata() {
        return metadata;
    }

    synchronized String getEtag() {
        return etag;
    }

    synchronized ConfigSnapshot getResults() {
        return results;
    }

    void applyCommand(Command command) {
        synchronized (this) {
            lastCommand = command;
        }
        scheduleNotify();
    }

    synchronized Command getLastCommand() {
        return lastCommand;
    }

    void onEnrolled(Variant variant) {
        boolean firstRun;
        synchronized (this) {
            // Re-putting an id replaces its variant but keeps its place in the linked map.
            enrolled.put(variant.getVariantId(), variant);
            // Set.add is false for an id seen before, so a second enrollment of variant 7 reports
            // firstRun false.
            firstRun = seenVariants.add(variant.getVariantId());
        }
        // Built after leaving the lock, so listener tasks are posted without holding the store's
        // monitor.
        ApptimizeTestInfo info = new ApptimizeTestInfo(variant.getExperimentName(), variant.getVariantName(), variant.getVariantId());
        Apptimize.OnTestEnrollmentChangedListener enrollment = enrollmentListener;
        if (enrollment != null) {
            DeviceAppInfo.postOnMainThread(new NotifyEnrollmentTask(this, enrollment, info));
        }
        Apptimize.OnTestRunListener testRun = testRunListener;
        if (testRun != null) {
            DeviceAppInfo.postOnMainThread(new NotifyTestRunTask(this, testRun, info, firstRun));
        }
        Apptimize.OnExperimentRunListener experimentRun = experimentRunListener;
        if (experimentRun != null) {
            DeviceAppInfo.postOnMainThread(new NotifyExperimentRunTask(this, experimentRun, variant, firstRun));
        }
        scheduleNotify();
    }

    void onUnenrolled(Variant variant, Apptimize.UnenrollmentReason reason) {
        synchronized (this) {
            // Only the id is removed; seenVariants keeps it, so a later re-enrollment reports
            // firstRun false.
            enrolled.remove(variant.getVariantId());
        }
        scheduleNotify();
    }

    synchronized Map<String, ApptimizeTestInfo> getTestInfo() {
        Map<String, ApptimizeTestInfo> info = new HashMap<String, ApptimizeTestInfo>();
        for (Variant variant : enrolled.values()) {
            info.put(variant.getExperimentName(), new ApptimizeTestInfo(variant.getExperimentName(), variant.getVariantName(), variant.getVariantId()));
        }
        return info;
    }

    /**
     * Held and idle gives AVAILABLE and UP_TO_DATE; held and refreshing gives AVAILABLE and
     * REFRESHING; nothing held while refreshing gives only REFRESHING; nothing held and idle gives
     * an empty set.
     */
    synchronized EnumSet<Apptimize.ApptimizeMetadataStateFlags> getMetadataStateFlags() {
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags = EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class);
        if (metadata != null) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE);
            if (!refreshing) {
                flags.add(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE);
            }
        }
        if (refreshing) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.REFRESHING);
        }
        return flags;
    }

    @Override
    public void applyVariant(Long variantId) {
        synchronized (this) {
            // A set, so forcing the same id twice has no further effect; reset clears it.
            forcedVariants.add(variantId);
        }
        scheduleNotify();
    }

    synchronized Set<Long> getForcedVariants() {
        // Returns a copy, so callers can iterate it without the store's lock.
        return new HashSet<Long>(forcedVariants);
    }

    synchronized void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Takes new results: their variables become the store's values, and the user is enrolled in their
     * variants (and unenrolled from the variants they no longer hold).
     */
    void handleSessionUpdate(boolean changed, ConfigSnapshot snapshot) {
        // Changes are gathered under the lock and dispatched after leaving it, so enrollment
        // callbacks never run while the store's monitor is held.
        Map<String, Object> newValues = new HashMap<String, Object>();
        Set<String> experiments = new HashSet<String>();
        List<Variant> added = new ArrayList<Variant>();
        List<Variant> dropped = new ArrayList<Variant>();
        synchronized (this) {
            results = snapshot;
            // An entry whose variant id is not enrolled yet is queued as added. Value nodes from
            // every entry write into newValues, so when two entries set the same key the later one
            // in iteration wins.
            for (ConfigEntry entry : snapshot.getEntriesById().values()) {
                experiments.add(entry.variant.getExperimentName());
                if (!enrolled.containsKey(entry.variant.getVariantId())) {
                    added.add(entry.variant);
                }
                for (BaseNode node : entry.variant.getNodes()) {
                    if (node instanceof ValueNode) {
                        newValues.put(((ValueNode) node).getKey(), ((ValueNode) node).getValue());
                    }
                }
            }
            // A held variant whose id is missing from the snapshot is dropped.
            for (Variant variant : enrolled.values()) {
                if (!snapshot.getEntriesById().containsKey(variant.getVariantId())) {
                    dropped.add(variant);
                }
            }
            // DEFAULT is emptied and then refilled, so a key the new results no longer set
            // disappears instead of keeping its old value.
            values.removeKeys(KeyPrefix.DEFAULT);
            values.mergeValues(KeyPrefix.DEFAULT, newValues);
        }
        // Drops go out before additions, so switching variants within one experiment unenrolls the
        // old variant before the new one is enrolled.
        for (Variant variant : dropped) {
            // VARIANT_CHANGED when some snapshot entry still belongs to the dropped variant's
            // experiment name, otherwise EXPERIMENT_STOPPED.
            enrollments.onUnenrolled(variant, experiments.contains(variant.getExperimentName())
                    ? Apptimize.UnenrollmentReason.VARIANT_CHANGED : Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
        }
        for (Variant variant : added) {
            enrollments.onEnrolled(variant);
        }
        // Values and enrollments are applied even when changed is false; only the notification is
        // skipped.
        if (changed) {
            scheduleNotify();
        }
    }

    /**
     * Forgets the state of the session: metadata, results, enrollments and forced variants.
     */
    synchronized void reset() {
        // Keeps the user id, attributes, values, key states, seenVariants, owner id and activity
        // count, and notifies no one.
        metadata = null;
        urlHash = null;
        etag = null;
        refreshing = false;
        results = new ConfigSnapshot();
        lastCommand = null;
        enrolled.clear();
        forcedVariants.clear();
    }

    /**
     * Reads the saved user id.
     */
    synchronized void load() {
        // Until this runs, getUserId returns null even when an id was saved.
        userId = prefs().getString(PREF_USER_ID, null);
    }

    void handleStateChange(DeviceInfo previous, DeviceInfo current) {
        synchronized (this) {
            deviceInfo = current;
            // Cleared before copying, so attributes missing from the new device info are removed,
            // and a null current leaves the map empty.
            deviceAttributes.clear();
            if (current != null) {
                deviceAttributes.putAll(current.getAttributes());
            }
        }
        scheduleNotify();
    }

    synchronized DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    synchronized Snapshot getSnapshot() {
        return Snapshot.of(results);
    }

    void setUserId(String newUserId) {
        synchronized (this) {
            userId = newUserId;
            // The in-memory id is set first and apply writes to disk asynchronously, so getUserId
            // reflects the change at once.
            prefs().edit().putString(PREF_USER_ID, newUserId).apply();
        }
        scheduleNotify();
    }

    synchronized String getUserId() {
        return userId;
    }

    synchronized Map<String, Object> getUserAttributes() {
        // Copies, so callers may change the result without touching the store or holding its lock.
        return new HashMap<String, Object>(userAttributes);
    }

    synchronized Map<String, Object> getAppAttributes() {
        return new HashMap<String, Object>(appAttributes);
    }

    synchronized Map<String, Object> getDeviceAttributes() {
        return new HashMap<String, Object>(deviceAttributes);
    }

    /**
     * The experiments the user is enrolled in, by name, with the variant name.
     */
    synchronized Map<String, Object> getParticipation() {
        Map<String, Object> participation = new HashMap<String, Object>();
        for (Variant variant : enrolled.values()) {
            participation.put(variant.getExperimentName(), variant.getVariantName());
        }
        return participation;
    }

    /**
     * The session's state for targeting: its values (the remote keys' URL templates among them), the fetched
     * keys' contents by URL, and the session's owner, activity count and foreground time.
     */
    synchronized Map<String, Object> getSessionState() {
        // Later puts override earlier keys. Fetched key contents by URL replace any value with the
        // same name, and the three session entries replace both.
        Map<String, Object> state = new HashMap<String, Object>(values.getReadOnlyView());
        state.putAll(keyStates);
        state.put("ownerId", ownerId);
        state.put("activityCount", activityCount);
        // In milliseconds, including the current foreground stretch when resumed.
        state.put("sessionMillis", sessionTimer.getElapsed());
        return state;
    }

    Object getValue(String name) {
        // Reads only the DEFAULT prefix, the one that session updates rewrite.
        return values.getValue(KeyPrefix.DEFAULT, name);
    }

    Map<String, Object> getValues(EntryFilter filter) {
        return values.filterValues(filter);
    }

    /**
     * The results as a PersistentStore keeps them: their JSON, read back into results when loaded.
     */
    static final class ResultsValue implements PersistentValue<JSONObject> {
        private final DataStore store;
        private final SdkContext config;

        ResultsValue(DataStore store, SdkContext config) {
            this.store = store;
            this.config = config;
        }

        @Override
        public String getKey() {
            return "results";
        }

        @Override
        public JSONObject get() throws JSONException {
            // Serializes the current snapshot on every call.
            return store.getResults().toJson();
        }

        @Override
        public void set(JSONObject value) throws JSONException {
            // A null stored value is ignored and the current results stay; otherwise it is parsed
            // and routed through applyResults like any session update.
            if (value != null) {
                applyResults(store, ConfigSnapshot.fromJson(value, config));
            }
        }

        @Override
        public boolean isEmpty() {
            ConfigSnapshot results = store.getResults();
            // Empty only when the snapshot has neither entries nor items.
            return results.getEntriesById().isEmpty() && results.getItems().isEmpty();
        }
    }

    /**
     * Time spent in the foreground in this session.
     */
    static final class SessionTimer {
        private long total;
        /**
         * -1 means paused; otherwise this is the time of the last resume in milliseconds.
         */
        private long resumedAt = -1;

        synchronized void pause() {
            // A pause while already paused is ignored, so pausing twice adds no time.
            if (resumedAt >= 0) {
                total += System.currentTimeMillis() - resumedAt;
                resumedAt = -1;
            }
        }

        synchronized void resume() {
            // A second resume keeps the first start time, so running time is counted once.
            if (resumedAt < 0) {
                resumedAt = System.currentTimeMillis();
            }
        }

        synchronized long getElapsed() {
            // For example, total 5000 and resumed 2000 ms ago gives 7000.
            return resumedAt < 0 ? total : total + System.currentTimeMillis() - resumedAt;
        }
    }

    /**
     * Counts the device-state transitions.
     */
    static final class DeviceState {
        private int changes;

        /**
         * Synchronized, so concurrent transitions are not lost from the count.
         */
        synchronized void markChanged() {
            changes++;
        }

        synchronized int getChanges() {
            return changes;
        }
    }
}
