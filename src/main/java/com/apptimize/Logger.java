/*
 * Collects diagnostic records as JSON objects and appends them to a file in the app's files
 * directory, with every output line prefixed by the session number and a running sequence counter.
 * init stores the session, context, data store and uploader, and starts a timer task that repeats
 * every second; enable turns recording on. Each record method returns early unless both
 * Settings.enabled and enabled are true. recordValueDetailed, logValueDetailed, logMessage and
 * logList all pass their JSON to the synchronized write, which opens the writer lazily on first
 * use. close logs one last message, then disables recording and releases the writer.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger
{
    /**
     * Decoded once, when the class loads; call sites pick entries by index, so reordering the
     * table changes the text each call site gets.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""),
    };

    static final String logTag = Logger.class.getSimpleName();
    private static SdkContext session = null;
    private static Context context = null;
    private static DataStore dataStore = null;
    private static ComponentBuilder uploader = null;
    /**
     * Set only by enable and cleared by close; together with Settings.enabled it gates every
     * record.
     */
    static boolean enabled = false;
    /**
     * Once true, logSnapshot stops sending the snapshot.
     */
    private static boolean sentStart = false;
    static long idleSeconds = 0;
    private static Timer flushTimer = null;
    /**
     * Stays null until write opens the file; close sets it back to null.
     */
    private static OutputStreamWriter writer = null;
    /**
     * Bumped once per output line and never reset in this class, so the numbers keep rising across
     * records.
     */
    private static int sequence = 0;
    /**
     * Stays 0 until write opens the file and reads the session number.
     */
    private static int sessionId = 0;

    public static void init(SdkContext newSession, Context newContext, DataStore newDataStore, ComponentBuilder newUploader) {
        if (Settings.enabled) {
            session = newSession;
            context = newContext;
            dataStore = newDataStore;
            uploader = newUploader;
            // The null check keeps repeated init calls from starting a second timer; the first run
            // comes after 1000 ms and then repeats every 1000 ms.
            if (flushTimer == null) {
                flushTimer = new Timer();
                flushTimer.schedule(new LoggerTimerTask(), 1000, 1000);
            }
        }
    }

    public static void enable() {
        Logger.enabled = true;
    }

    public static void close() {
        // Must come before enabled is cleared, because logMessage returns early once enabled is
        // false.
        Logger.logMessage(strings[0]);
        enabled = false;
        if (writer != null) {
            try {
                writer.close();
            }
            catch (IOException e) {
            }
            finally {
                // Runs even when close throws, so the dead writer is dropped either way.
                writer = null;
            }
        }
    }

    public static void resetFlushTime() {
        idleSeconds = 0;
    }

    public static void logSnapshot() {
        if (!Settings.enabled) {
            return;
        }
        if (!enabled) {
            return;
        }
        // Goes to logcat whether or not the file writer is open.
        Log.i(logTag, strings[3]);
        if (!sentStart)
        {
            // sentStart is set only after a successful log, so a null snapshot or a JSON failure
            // means the next call tries again.
            final Snapshot snapshot = Logger.dataStore.getSnapshot();
            if (snapshot != null) {
                try {
                    logValue(strings[2], snapshot.toJson());
                    sentStart = true;
                }
                catch (JSONException ex) {
                }
            }
        }
        final DeviceInfo deviceInfo = Logger.dataStore.getDeviceInfo();
        if (deviceInfo != null) {
            logValue(strings[1], deviceInfo.describe());
        }
        // Each call builds a new task from the component builder and calls run on it directly, on
        // the calling thread.
        uploader.build().run();
    }

    public static void recordValue(String message, Object value) {
        Logger.recordValueDetailed(message, value, null, null);
    }

    public static void recordValueDetailed(String message, Object value, Object detail, Object[] args) {
        // When SdkLog.enabled is true, only the first args entry is looked at.
        boolean singlePass = SdkLog.enabled;
        if (!Settings.enabled) {
            return;
        }
        if (!enabled) {
            return;
        }
        // A null value is not skipped; it is recorded as a fixed placeholder from the table.
        String s = (value == null) ? strings[25] : value.toString();
        // A value containing either marker string is dropped silently and nothing is written.
        if (s.contains(strings[26]) || s.contains(strings[24])) {
            return;
        }
        try {
            JSONObject json = new JSONObject().put(message, s);
            if (detail != null) {
                json.put("", detail.toString());
            }
            if (args != null) {
                for (int j = 0; j < args.length; j++) {
                    if (args[j] != null) {
                        // Keys are argument indexes, so null entries leave gaps: args {a, null, c}
                        // give keys "0" and "2", or only "0" when singlePass holds.
                        json.put("" + j, args[j].toString());
                    }
                    if (singlePass) {
                        break;
                    }
                }
            }
            write("", json);
            return;
        }
        catch (JSONException ex) {
            // Even on failure an empty object is written, so the record still takes up sequence
            // numbers.
            write("", new JSONObject());
        }
    }

    public static void logValue(String message, Object value) {
        Logger.logValueDetailed(message, value, null, null);
    }

    public static void logValueDetailed(String message, Object value, Object detail, Object[] args) {
        boolean singlePass = SdkLog.enabled;
        if (!Settings.enabled) {
            return;
        }
        if (!enabled) {
            return;
        }
        String s = (value == null) ? strings[7] : value.toString();
        if (s.contains(strings[6]) || s.contains(strings[5])) {
            return;
        }
        try {
            // Unlike recordValueDetailed, this adds the current thread's stack trace as one string
            // and uses its own placeholder and filter strings.
            JSONObject json = new JSONObject().put(message, s).put(strings[4], Arrays.toString(Thread.currentThread().getStackTrace()));
            if (detail != null) {
                json.put("", detail.toString());
            }
            if (args != null) {
                for (int j = 0; j < args.length; j++) {
                    if (args[j] != null) {
                        json.put("" + j, args[j].toString());
                    }
                    if (singlePass) {
                        break;
                    }
                }
            }
            write("", json);
            return;
        }
        catch (JSONException ex) {
            write("", new JSONObject());
        }
    }

    public static void logMessage(String message) {
        if (!Settings.enabled) {
            return;
        }
        if (!enabled) {
            return;
        }
        try {
            // Carries the caller's stack trace the same way logValueDetailed does.
            write("", new JSONObject().put(strings[12], message).put(strings[11], Arrays.toString(Thread.currentThread().getStackTrace())));
        }
        catch (JSONException ex) {
            write("", new JSONObject());
        }
    }

    public static void logList(String message, List<Element> list) {
        boolean singlePass = SdkLog.enabled;
        if (!Settings.enabled) {
            return;
        }
        if (!enabled) {
            return;
        }
        try {
            final JSONArray array = new JSONArray();
            for (Element element : list) {
                // Each element is converted with its own toJson; when singlePass holds, only the
                // first goes in.
                array.put(element.toJson());
                if (singlePass) {
                    break;
                }
            }
            write("", new JSONObject().put(strings[9], message).put(strings[8], Arrays.toString(Thread.currentThread().getStackTrace())).put(strings[10], array));
        }
        catch (JSONException ex) {
            write("", new JSONObject());
        }
    }

    /**
     * Synchronized on the class, so concurrent callers cannot interleave lines or race to open the
     * writer.
     */
    public static synchronized void write(final String str, final JSONObject jsonObject) {
        if (!Settings.enabled) {
            return;
        }
        if (!enabled) {
            return;
        }
        // Context is null until init runs, and records arriving before then are dropped.
        if (Logger.context == null) {
            return;
        }
        final String string = "" + str + Logger.sessionId + "" + Logger.sequence + "";
        if (writer == null) {
            try {
                SdkLog.logInfoLocal(Logger.logTag, strings[16] + Logger.context.getFilesDir().getAbsolutePath());
                final File file = new File(Logger.context.getFilesDir().getAbsolutePath(), strings[21]);
                // Opened in append mode, so output from earlier sessions stays in the file.
                writer = new OutputStreamWriter(new FileOutputStream(file, true), strings[19]);
                System.out.println(strings[14] + Logger.writer + strings[22] + file);
                sessionId = Logger.session.getSessionInfo().getSessionNumber();
                // Re-enters write on the same thread, which is allowed because the lock is
                // reentrant; writer is already set by then, so this session message is written
                // ahead of the record that caused the file to open.
                Logger.logMessage(strings[20] + Logger.sessionId);
            }
            catch (Exception ex) {
                // If the file cannot be opened, writer stays null, the record is dropped and the
                // next write tries again.
                SdkLog.logInfoLocalThrowable(Logger.logTag, strings[23], ex);
            }
        }
        if (writer != null)
        {
            try {
                // The JSON is pretty-printed with an indent of 4 and split into pieces; each piece
                // becomes its own line with its own prefix and sequence value.
                for (final String s : jsonObject.toString(4).split(strings[13])) {
                    final String line = "" + str + sessionId + "" + sequence + strings[18] + s;
                    sequence++;
                    if (writer != null)
                    {
                        try {
                            writer.write(line + "\n");
                        }
                        catch(Exception ignored){
                            // a failing writer has nowhere to report to
                        }
                    }
                }
                try {
                    // Flushed once per record, not once per line.
                    writer.flush();
                }
                catch(Exception ignored){
                    // a failing writer has nowhere to report to
                }
            }
            catch (JSONException e) {
                // A record that cannot be serialized is reported to the local log along with its
                // prefix and content.
                SdkLog.logInfoLocalThrowable(Logger.logTag, strings[17] + str + strings[15] + jsonObject, e);
            }
        }
        if (str.startsWith("")) {
            sentStart = true;
        }
        if (!str.startsWith("")) {
            Logger.resetFlushTime();
        }
    }

    // Strings are stored XOR-masked with a five-character repeating key
    private static String decode(String encoded) {
        // XOR is its own inverse, so masking and unmasking are the same operation; for example 'A'
        // (0x41) at index 0 becomes 0x41 ^ 0x1F = 0x5E, and index 5 wraps back to 0x1F.
        char[] result = encoded.toCharArray();
        for (int j = 0; j < result.length; ++j) {
            int c = result[j];
            switch (j%5){
                case 0: c = c ^ 0x1F; break;
                case 1: c = c ^ 0x37; break;
                case 2: c = c ^ 0x4C; break;
                case 3: c = c ^ 0x73; break;
                default: c = c ^ 0x32; break;
            }
            result[j] = (char)c;
        }
        return new String(result).intern();
    }
}
