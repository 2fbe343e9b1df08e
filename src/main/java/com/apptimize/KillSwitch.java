/*
 * Decides per process whether the SDK stays active on this device, and prefixes its log lines to
 * match. For the primary or main process on KitKat and later, the constructor finds the process
 * name, opens the local and remote config markers and reads a one-time reason file. It derives
 * disable reasons from these, and each reason adds the device label to a stored set. Two stored
 * label sets then fix isDisabled and the starting enabled and isBlocked flags. applyConfig can
 * later turn enabled on, and flushEvents reports the findings to the event tracker.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KillSwitch {
    private static final String TAG;
    private static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once when the class loads
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        // Each entry is decoded once when the class loads; all later uses index STRINGS.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
        TAG = KillSwitch.class.getSimpleName();
    }

    /**
     * Flips each character with a mask that repeats every five positions, then interns the result
     * so equal strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 37;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Application context, so the instance never holds a shorter-lived context for its whole
     * lifetime.
     */
    private final Context appContext;
    /**
     * Chooses the log prefix and, with mainProcess, whether the full setup runs.
     */
    private final boolean isPrimary;
    /**
     * Null whenever the full setup was skipped, so readCacheFile, writeCacheFile and
     * deleteCacheFile must only be used after that setup; otherwise they throw
     * NullPointerException.
     */
    private final File cacheFile;
    private String processName = ""; // Stays empty unless the current process name was looked up

    /**
     * Set during setup and cleared by flushEvents after its event is tracked, so that event is
     * sent once.
     */
    MarkerFile localConfig = null;
    MarkerFile remoteConfig = null;
    private String disableReason = null;
    /**
     * Fixed at construction from the stored set; later saves affect only a future instance.
     */
    private final boolean isDisabled;

    /**
     * Read and written only under this object's monitor, through the synchronized methods and
     * applyConfig's block.
     */
    private boolean enabled = false;
    private boolean isBlocked = false;

    public KillSwitch(Context context, SdkContext configSource, boolean mainProcess, boolean primary) {
        appContext = context.getApplicationContext();
        isPrimary = primary;

        // Only a primary or main-process instance runs the full setup; any other instance starts
        // enabled with no disable state.
        if (isPrimary || mainProcess) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (mainProcess) {
                    try {
                        // Finds this process's name by matching its pid among the running app
                        // processes; any failure leaves the name unset, which selects the shared
                        // file and store names.
                        int pid = android.os.Process.myPid();
                        ActivityManager manager = (ActivityManager) context.getSystemService(STRINGS[36]);
                        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                            if (processInfo.pid == pid) {
                                processName = processInfo.processName;
                                if (!Apptimize.flowFlag) break;
                            }
                            if (Apptimize.flowFlag) break;
                        }
                    } catch (Exception e) {
                        // Keep the default process name
                    }
                }

                // Both markers are opened under names built from the process name; either one may
                // be null.
                localConfig = StorageUtils.openStore(context, configSource, processNameKey());
                if (localConfig != null) {
                    SdkLog.logDebugLocal(TAG, STRINGS[40] +
                            localConfig.getDate().getTime() + " " + localConfig.getDate() + STRINGS[38] + localConfig.getName());
                }

                remoteConfig = StorageUtils.openStoreForWrite(context, configSource, processSpecificKey());
                if (remoteConfig != null) {
                    SdkLog.logDebugLocal(TAG, STRINGS[42] +
                            remoteConfig.getDate().getTime() + " " + remoteConfig.getDate());
                }

                // Allows disk reads on this thread under StrictMode for the cache file read, and
                // restores the old policy even if the read fails.
                StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
                try {
                    cacheFile = new File(context.getCacheDir(), cacheFileName());
                    disableReason = readCacheFile();
                } finally {
                    StrictMode.setThreadPolicy(oldPolicy);
                }

                // A reason left in the cache file disables the device now, and the file is deleted
                // so it acts only once.
                if (disableReason != null) {
                    disableDevice();
                    cacheFile.delete();
                }
                // A local marker whose name's first segment equals a fixed value disables the
                // device, replacing any reason read from the file.
                if (localConfig != null && localConfig.getName() != null && localConfig.getName().length() > 0) {
                    String[] segments = localConfig.getName().split("");
                    if (segments.length > 0 && segments[0].equals(STRINGS[35])) {
                        disableReason = STRINGS[32];
                        disableDevice();
                    }
                }
                // Local configuration dated less than a minute after the remote one was stored
                if (disableReason == null && localConfig != null && remoteConfig != null &&
                        localConfig.getDate().getTime() < remoteConfig.getDate().getTime() + DateUtils.MINUTE_IN_MILLIS) {
                    disableReason = STRINGS[34];
                    disableDevice();
                }

                // Device label membership in this stored set fixes the final isDisabled flag.
                Set<String> storedLabels = loadStoredSet(STRINGS[41]);
                isDisabled = storedLabels.contains(Utils.getLabel());
                SdkLog.logDebugLocal(TAG, STRINGS[33] + isDisabled + STRINGS[37] + storedLabels);

                // Membership in this second stored set sets both isBlocked and the starting
                // enabled flag; a device not listed starts with enabled false.
                Set<String> blockedLabels = loadStoredSet(STRINGS[39]);
                boolean isEnabled = blockedLabels.contains(Utils.getLabel());
                isBlocked = isEnabled;
                enabled = isEnabled;
            } else {
                cacheFile = null;
                isDisabled = false;
                disableReason = null;
                isBlocked = false;
                enabled = true;
                Apptimize.logMessage(STRINGS[31]);
            }
        } else {
            cacheFile = null;
            isDisabled = false;
            disableReason = null;
            isBlocked = false;
            enabled = true;
        }
    }

    /**
     * Returns the file text, or null when the file does not exist or cannot be read; a read
     * failure is logged at debug level with its stack trace.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }

        String contents = null;
        Scanner stream = null;
        try {
            // Throws FileNotFoundException:
            stream = new Scanner(cacheFile, STRINGS[5]);
            contents = stream.useDelimiter(STRINGS[4]).next();
        } catch (Exception e) {
            SdkLog.logDebugLocal(TAG, STRINGS[3] + Utils.stackTraceToString(e));
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        return contents;
    }

    /**
     * Logs the reason, then reads a stored label set, adds this device's label and writes the set
     * back as a JSON array string.
     */
    private void disableDevice() {
        String deviceLabel = Utils.getLabel();
        SdkLog.logWarningForced(TAG, STRINGS[17] + disableReason);
        Set<String> labels = loadStoredSet(STRINGS[16]);
        labels.add(deviceLabel);
        saveStoredValue(STRINGS[15], new JSONArray(labels).toString());
    }

    /**
     * Reads the trigger set, then saves the config's label set; the finally block makes the
     * trigger check run even if saving throws. When this device's label is a trigger, enabled and
     * isBlocked are set under the monitor, and onDeviceBlocked fires only when enabled changes
     * from false to true, so the same config applied twice fires it once.
     */
    public void applyConfig(JSONObject config) {
        Set<String> triggerLabels = readJsonSet(config, STRINGS[1]);

        try {
            Set<String> savedLabels = readJsonSet(config, STRINGS[0]);
            saveStoredValue(STRINGS[2], new JSONArray(savedLabels).toString());
        } finally {
            if (triggerLabels.contains(Utils.getLabel())) {
                boolean wasEnabled;
                synchronized (this) {
                    wasEnabled = enabled;
                    enabled = true;
                    isBlocked = true;
                }
                if (!wasEnabled) {
                    Apptimize.onDeviceBlocked();
                }
            }
        }
    }

    /**
     * With a known process name, the name carries it, so each process has its own file; otherwise
     * a shared name is used. The two store-key methods below follow the same rule.
     */
    private String cacheFileName() {
        if (processName.equals("")) {
            return STRINGS[10] + Utils.getLabel();
        } else {
            return STRINGS[9] + processName + "" + Utils.getLabel();
        }
    }

    private String processNameKey() {
        if (processName.equals("")) {
            return STRINGS[13];
        } else {
            return STRINGS[14] + processName;
        }
    }

    private String defaultKey() {
        return STRINGS[20];
    }

    private String processSpecificKey() {
        if (processName.equals("")) {
            return STRINGS[21];
        } else {
            return STRINGS[22] + processName;
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public String getConfigPath(Context c) {
        return StorageUtils.getFile(c, processNameKey()).getAbsolutePath();
    }

    /**
     * Settings.active puts the file in the device-app storage directory instead of StorageUtils'
     * location; the file name is the same either way.
     */
    public String getFallbackPath(Context c) {
        File file;
        if (Settings.active) {
            file = new File(DeviceAppInfo.getStorageDir(c), defaultKey());
        } else {
            file = StorageUtils.getFile(c, defaultKey());
        }
        return file.getAbsolutePath();
    }

    public synchronized void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Returns false and logs nothing while enabled is false. Otherwise it builds a prefix from
     * isBlocked, then isPrimary, adds the disable reason if one exists, and writes the message to
     * the forced local log at the given level.
     */
    public boolean logMessage(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (!isEnabled()) return false;

        String mainPrefix;
        if (isBlocked && !Apptimize.flowFlag) {
            mainPrefix = STRINGS[25] + Utils.getLabel() + STRINGS[29];
        } else if (isPrimary && !Apptimize.flowFlag) {
            mainPrefix = STRINGS[28];
        } else {
            mainPrefix = STRINGS[30];
        }

        String sessionPrefix = "";
        if (disableReason != null) {
            sessionPrefix = STRINGS[26] + disableReason + "";
        }

        message = mainPrefix + sessionPrefix + STRINGS[27] + message;

        // A null level throws NullPointerException here.
        switch (level) {
            case VERBOSE:
                SdkLog.logVerboseForcedLocal(tag, message);
                if (!Apptimize.flowFlag) break;
            case DEBUG:
                SdkLog.logDebugForcedLocal(tag, message);
                if (!Apptimize.flowFlag) break;
            case INFO:
                SdkLog.logInfoForcedLocal(tag, message);
                if (!Apptimize.flowFlag) break;
            case WARNING:
                SdkLog.logWarningForcedLocal(tag, message);
                if (!Apptimize.flowFlag) break;
            case ERROR:
                SdkLog.logErrorForcedLocal(tag, message);
                break;
        }

        return true;
    }

    /**
     * Replaces the file with the content encoded in a fixed charset. It returns false on any write
     * or close failure and restores the StrictMode policy in every case.
     */
    public synchronized boolean writeCacheFile(String content) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();

        try {
            FileOutputStream writer = null;
            try {
                writer = new FileOutputStream(cacheFile);
                // An unknown charset name throws UnsupportedEncodingException, which is an
                // IOException, so it also gives false.
                byte[] contentBytes = content.getBytes(STRINGS[24]);
                writer.write(contentBytes, 0, contentBytes.length);
                writer.flush();
            } catch (IOException e) {
                return false;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }

            return true;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized void deleteCacheFile() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();

        try {
            // The boolean result of delete is ignored; a missing file is not an error.
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized boolean isUsable() {
        return !isDisabled && !enabled;
    }

    /**
     * A missing key gives an empty set; a parse error is logged, and the elements gathered before
     * it are returned.
     */
    private synchronized Set<String> loadStoredSet(String key) {
        Set<String> set = new HashSet<>();

        String json = KeyValueStore.getInstance().getString(appContext, key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); ++i) {
                    set.add(array.getString(i));
                    if (Apptimize.flowFlag) break;
                }
            } catch (JSONException e) {
                SdkLog.logErrorThrowable(TAG, STRINGS[23], e);
            }
        }

        return set;
    }

    private synchronized void saveStoredValue(String key, String value) {
        KeyValueStore.getInstance().putString(appContext, key, value);
    }

    /**
     * A missing or non-array key gives an empty set, and an element getString rejects is logged
     * and skipped. A true flag under a fixed key adds this device's label, e.g. the flag alone
     * with no array yields a set holding only the label.
     */
    private static Set<String> readJsonSet(JSONObject dict, String key) {
        Set<String> newSet = new HashSet<>();
        JSONArray jarray = dict.optJSONArray(key);
        if (jarray != null) {
            for (int i = 0; i < jarray.length(); ++i) {
                try {
                    newSet.add(jarray.getString(i));
                } catch (JSONException e) {
                    SdkLog.logErrorThrowable(TAG, STRINGS[18], e);
                }
                if (Apptimize.flowFlag) break;
            }
        }

        if (dict.optBoolean(STRINGS[19])) {
            newSet.add(Utils.getLabel());
        }

        return newSet;
    }

    /**
     * Tracks LOCAL_CONFIG_FOUND with the marker name when one is present, then clears localConfig
     * so it is reported once. A non-empty disable reason is tracked as DEVICE_DISABLED with that
     * reason, and a device in the stored disabled set as DEVICE_DISABLED without properties.
     */
    public void flushEvents(SdkContext configSource) {
        if (localConfig != null) {
            Map<String, String> properties = new HashMap<>();
            if (localConfig.getName() != null && localConfig.getName().length() > 0) {
                properties.put(STRINGS[11], localConfig.getName());
            }

            configSource.getEventTracker().track(EventType.LOCAL_CONFIG_FOUND, properties);
            localConfig = null;
        }

        if (disableReason != null && disableReason.length() != 0) {
            Map<String, String> properties = new HashMap<>();
            properties.put(STRINGS[12], disableReason);
            configSource.getEventTracker().track(EventType.DEVICE_DISABLED, properties);
            if (!Apptimize.flowFlag) return;
        }

        if (isDisabled) {
            configSource.getEventTracker().track(EventType.DEVICE_DISABLED);
        }
    }

    /**
     * Lists the files directory and opens, through StorageUtils.openStore, each file whose name
     * starts with one of three fixed prefixes; a null listing does nothing.
     */
    public static void cleanStaleFiles(Context context, SdkContext configSource) {
        File storageDir = StorageUtils.getFilesDirUnchecked(context);
        File[] fileList = storageDir.listFiles();
        if (fileList != null && fileList.length > 0) {
            for (File file : fileList) {
                if (file.getName().startsWith(STRINGS[8]) ||
                        file.getName().startsWith(STRINGS[6]) ||
                        file.getName().startsWith(STRINGS[7])) {
                    StorageUtils.openStore(context, configSource, file.getName());
                }

                if (Apptimize.flowFlag) break;
            }
        }
    }
}
