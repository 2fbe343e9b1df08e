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

/**
 * The SDK's experiment and user state: metadata, results, enrollments, attributes, and the app's listeners.
 */
final class DataStore implements VariantManager {
    static final String TAG = DataStore.class.getSimpleName();
    private static final String PREFS_NAME = DataStore.class.getName();
    private static final String PREF_USER_ID = "userId";

    /** Where the store's listeners are told of changes: the main thread. */
    static Executor notifyQueue = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    final List<ListenerEntry> listeners = new CopyOnWriteArrayList<ListenerEntry>();
    final List<Apptimize.MetadataStateChangedListener> metadataListeners = new CopyOnWriteArrayList<Apptimize.MetadataStateChangedListener>();
    volatile Apptimize.OnTestRunListener testRunListener;
    volatile Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    volatile Apptimize.OnExperimentRunListener experimentRunListener;

    volatile boolean disabled;
    volatile boolean explicitEnableRequired;
    final SessionTimer sessionTimer = new SessionTimer();
    final FlushScheduler uploadQueue;
    final DeviceState deviceState = new DeviceState();

    private final Context context;
    private final String appKey;
    private final PrefixedMap values = new PrefixedMap();
    private final Runnable refreshAction;

    private int activityCount;
    private long ownerId;
    private String userId;
    private final Map<String, Object> userAttributes = new HashMap<String, Object>();
    private final Map<String, Object> appAttributes = new HashMap<String, Object>();
    private final Map<String, Object> deviceAttributes = new HashMap<String, Object>();
    private DeviceInfo deviceInfo;
    private Metadata metadata;
    private String urlHash;
    private String etag;
    private boolean refreshing;
    private ConfigSnapshot results = new ConfigSnapshot();
    private Command lastCommand;
    private final Map<Long, Variant> enrolled = new LinkedHashMap<Long, Variant>();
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

    private void scheduleNotify() {
        new ScheduleNotifyTask(this).run();
    }

    private void notifyMetadataState() {
        DeviceAppInfo.postOnMainThread(new NotifyMetadataStateTask(this, getMetadataStateFlags()));
    }

    void addListener(ListenerEntry listener) {
        listeners.add(listener);
    }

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
            refreshing = refreshAction != null;
        }
        DeviceAppInfo.postOnMainThread(new NotifyForegroundTask(this, refreshAction != null));
        if (refreshAction != null) {
            notifyMetadataState();
            refreshAction.run();
        }
    }

    void apply(Metadata newMetadata, String newUrlHash, String newEtag, boolean force) {
        synchronized (this) {
            refreshing = false;
            if (!force && metadata != null && Utils.equalsNullSafe(etag, newEtag) && Utils.equalsNullSafe(urlHash, newUrlHash)) {
                return;
            }
            metadata = newMetadata;
            urlHash = newUrlHash;
            etag = newEtag;
        }
        notifyMetadataState();
        scheduleNotify();
    }

    void apply(Metadata newMetadata, String newUrlHash, String newEtag, Runnable callback) {
        apply(newMetadata, newUrlHash, newEtag, false);
        callback.run();
    }

    static void applyResults(DataStore store, ConfigSnapshot snapshot) {
        store.handleSessionUpdate(true, snapshot);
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
            enrolled.put(variant.getVariantId(), variant);
            firstRun = seenVariants.add(variant.getVariantId());
        }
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
            forcedVariants.add(variantId);
        }
        scheduleNotify();
    }

    synchronized Set<Long> getForcedVariants() {
        return new HashSet<Long>(forcedVariants);
    }

    synchronized void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    void handleSessionUpdate(boolean changed, ConfigSnapshot snapshot) {
        synchronized (this) {
            results = snapshot;
        }
        if (changed) {
            scheduleNotify();
        }
    }

    /**
     * Forgets the state of the session: metadata, results, enrollments and forced variants.
     */
    synchronized void reset() {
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
        userId = prefs().getString(PREF_USER_ID, null);
    }

    void handleStateChange(DeviceInfo previous, DeviceInfo current) {
        synchronized (this) {
            deviceInfo = current;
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
            prefs().edit().putString(PREF_USER_ID, newUserId).apply();
        }
        scheduleNotify();
    }

    synchronized String getUserId() {
        return userId;
    }

    synchronized Map<String, Object> getUserAttributes() {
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

    synchronized Map<String, Object> getSessionState() {
        Map<String, Object> state = new HashMap<String, Object>();
        state.put("ownerId", ownerId);
        state.put("activityCount", activityCount);
        state.put("sessionMillis", sessionTimer.getElapsed());
        return state;
    }

    Object getValue(String name) {
        return values.getValue(KeyPrefix.DEFAULT, name);
    }

    Map<String, Object> getValues(EntryFilter filter) {
        return values.filterValues(filter);
    }

    /**
     * Time spent in the foreground in this session.
     */
    static final class SessionTimer {
        private long total;
        private long resumedAt = -1;

        synchronized void pause() {
            if (resumedAt >= 0) {
                total += System.currentTimeMillis() - resumedAt;
                resumedAt = -1;
            }
        }

        synchronized void resume() {
            if (resumedAt < 0) {
                resumedAt = System.currentTimeMillis();
            }
        }

        synchronized long getElapsed() {
            return resumedAt < 0 ? total : total + System.currentTimeMillis() - resumedAt;
        }
    }

    /**
     * Counts the device-state transitions.
     */
    static final class DeviceState {
        private int changes;

        synchronized void markChanged() {
            changes++;
        }

        synchronized int getChanges() {
            return changes;
        }
    }
}
