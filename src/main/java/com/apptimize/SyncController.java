/*
 * Keeps a sync link between the SDK and a remote server. A ServerConnection is opened or closed as
 * the paused, opted-out, recording and stopped flags change, and incoming JSON commands are
 * dispatched by name in handleCommand. Outgoing messages are built as JSONObjects and either sent
 * at once or, through sendOrQueue, held in a ring buffer until one command marks the controller
 * ready and flushes it. Command names, JSON keys and log texts come from an indexed table filled
 * once in the static initializer. The flag methods share one monitor, so a flag change and the
 * connect decision it triggers do not interleave with another.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncController {

    static final String TAG;

    private final DataStore dataStore;

    final String appKey;

    final String clientId;

    final String appName;

    /**
     * Built in the constructor with a callback bound to this controller; every open, close, reset
     * and raw send goes through this one instance.
     */
    final ServerConnection connection;

    private final String serverUrl;

    private final Runtime runtime;

    SdkContext context;

    // Messages held back until the server has acknowledged the connection.
    private final RingBuffer<JSONObject> pendingMessages;

    CommandHandler commandHandler;

    /**
     * Gates sendOrQueue; within this class it becomes true only when the command at strings[33]
     * arrives.
     */
    private boolean ready;

    /**
     * Starts true, so begin() alone does nothing until setPaused(false) is called.
     */
    private boolean paused;

    private boolean stopped;

    private boolean optedOut;

    private boolean recording;

    /**
     * Ensures the announce log, the optional message and the server-URL log happen once per
     * controller, not on every reconnect.
     */
    private boolean announced;

    private boolean sendOnConnect;

    /**
     * Indexed by position; indices used here run from 0 to 70, matching the 71 entries built
     * below.
     */
    private static final String[] strings;

    public SyncController(String appKey, String clientId, String appName, String serverUrl, RequestFactory requestFactory, DataStore dataStore, Runtime runtime, SdkContext context, boolean optedOut, boolean recording, boolean sendOnConnect) {
        // Holds at most ten queued messages.
        this.pendingMessages = new RingBuffer<>(10);
        this.ready = false;
        this.paused = true;
        this.stopped = false;
        this.announced = false;
        this.appKey = appKey;
        this.clientId = clientId;
        this.appName = appName;
        this.serverUrl = serverUrl;
        this.connection = new ServerConnection(serverUrl, requestFactory, new ConnectionCallback(this, null), context);
        this.dataStore = dataStore;
        this.runtime = runtime;
        this.context = context;
        this.optedOut = optedOut;
        this.recording = recording;
        this.sendOnConnect = sendOnConnect;
        // Hands the data store a listener bound to this controller.
        dataStore.addListener(new DataStoreListener(this, null));
    }

    /**
     * With paused still at its initial true this returns without connecting; for example, after
     * setPaused(false) with recording true and not opted out, the connection opens.
     */
    public synchronized void begin() {
        connectIfAllowed();
    }

    synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    private synchronized boolean isReady() {
        return this.ready;
    }

    public void attachListener(EventSource eventSource) {
        eventSource.addListener(new EventSourceListener(this, null));
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    /**
     * Unlike the two setters below, this acts even when the value is unchanged, so repeated
     * unpausing calls connectIfAllowed and connection.open again.
     */
    synchronized void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            disconnect();
        } else {
            connectIfAllowed();
        }
    }

    public synchronized void setOptedOut(boolean optedOut) {
        boolean changed;
        // Only a real change triggers connect or disconnect; calling setOptedOut(false) when
        // already false does nothing beyond the assignment.
        changed = this.optedOut != optedOut;
        this.optedOut = optedOut;
        if (!changed) {
            return;
        }
        if (!optedOut) {
            connectIfAllowed();
        } else {
            disconnect();
        }
    }

    public synchronized void setRecording(boolean recording) {
        boolean changed;
        changed = this.recording != recording;
        this.recording = recording;
        if (!changed) {
            return;
        }
        if (recording) {
            connectIfAllowed();
        } else {
            disconnect();
        }
    }

    /**
     * Nothing in this class clears stopped, so every later connectIfAllowed returns at its first
     * check.
     */
    public synchronized void stop() {
        this.stopped = true;
        disconnect();
    }

    private void disconnect() {
        this.connection.close();
    }

    // Opens the connection only when not stopped, not opted out, not paused and recording.
    private synchronized void connectIfAllowed() {
        if (this.stopped) {
            return;
        }
        if (this.optedOut) {
            return;
        }
        if (this.paused) {
            return;
        }
        // Any one blocking flag is enough to skip opening; the checks can run in any order because
        // each simply returns.
        if (this.recording) {
            if (!this.announced) {
                SdkLog.info(TAG, String.format(strings[57], this.appName));
                if (this.sendOnConnect) {
                    // Goes through sendOrQueue, and before the ready command ready is still false,
                    // so this message lands in the pending buffer and is sent on flush.
                    sendMessage(strings[55]);
                }
                SdkLog.debug(TAG, strings[56] + this.serverUrl);
                this.announced = true;
            }
            // Called on every permitted attempt, not only the first, so reconnects after a pause
            // reach open() without re-announcing.
            this.connection.open();
        }
    }

    /**
     * Compares the command name against table entries one by one; the first match handles it and
     * returns. Names that match nothing are logged and reset the connection. Not synchronized
     * itself, but stop() and setReady() take the monitor.
     */
    public void handleCommand(JSONObject object, SdkContext commandContext) {
        String command = object.optString(strings[13]);
        if (command == null) {
            SdkLog.error(TAG, strings[26]);
            this.connection.reset();
            return;
        }
        // The data store is refreshed even when no command handler is set; the handler refresh is
        // optional.
        if (command.equals(strings[28])) {
            this.dataStore.refresh();
            if (this.commandHandler != null) {
                this.commandHandler.refresh();
                return;
            }
            return;
        }
        if (command.equals(strings[29])) {
            logMessage(object);
            return;
        }
        if (command.equals(strings[18])) {
            // rejectCommand always throws UnsupportedOperationException, so this command leaves
            // handleCommand with that exception.
            rejectCommand(object);
            return;
        }
        if (command.equals(strings[17])) {
            refreshSettings();
            return;
        }
        // This command is accepted and deliberately produces no action.
        if (command.equals(strings[8])) {
            return;
        }
        if (command.equals(strings[21])) {
            this.runtime.restart();
            return;
        }
        // Handler-dependent commands from here on log a warning and are dropped when
        // setCommandHandler has not been called.
        if (command.equals(strings[16])) {
            if (this.commandHandler == null) {
                SdkLog.warn(TAG, strings[20]);
                return;
            } else {
                this.commandHandler.handlePreview(object);
                return;
            }
        }
        if (command.equals(strings[11])) {
            if (this.commandHandler == null) {
                SdkLog.warn(TAG, strings[19]);
                return;
            } else {
                this.commandHandler.handleUpdate(object);
                return;
            }
        }
        if (command.equals(strings[7])) {
            if (this.commandHandler == null) {
                SdkLog.warn(TAG, strings[32]);
                return;
            } else {
                this.commandHandler.handleHighlight(object);
                return;
            }
        }
        if (command.equals(strings[27])) {
            if (this.commandHandler == null) {
                SdkLog.warn(TAG, strings[5]);
                return;
            } else {
                this.commandHandler.handleCapture(object);
                return;
            }
        }
        if (command.equals(strings[6])) {
            if (this.commandHandler == null) {
                SdkLog.warn(TAG, strings[9]);
                return;
            } else {
                this.commandHandler.handleChanges(object);
                // Applied changes are followed by a handler refresh.
                this.commandHandler.refresh();
                return;
            }
        }
        if (command.equals(strings[33])) {
            // ready is set before flushing, so messages passed to sendOrQueue from now on go
            // straight out instead of into the buffer.
            setReady(true);
            ConnectionEvents.onConnected();
            flushPending();
            return;
        }
        if (command.equals(strings[15])) {
            if (this.commandHandler == null) {
                SdkLog.warn(TAG, strings[10]);
                return;
            } else {
                this.commandHandler.handleClear(object);
                return;
            }
        }
        if (command.equals(strings[14])) {
            try {
                // getJSONObject throws JSONException when the nested key is missing, which lands
                // in the second catch and drops the command with a warning.
                Command parsedCommand = Command.fromJson(object.getJSONObject(strings[25]), commandContext);
                this.dataStore.applyCommand(parsedCommand);
                // After the command is applied, its entries are echoed back as a batch evaluated
                // against the data store's current user, attribute, participation and session
                // state.
                sendEventBatch(parsedCommand.getEntries(), new EvalContext(this.dataStore.getUserId(), this.dataStore.getUserAttributes(), this.dataStore.getAppAttributes(), this.dataStore.getDeviceAttributes(), this.dataStore.getParticipation(), this.dataStore.getSessionState(), SessionInfo.current(), -1));
                return;
            } catch (InvalidCommandException e) {
                SdkLog.warnWithCause(TAG, strings[35], e);
                return;
            } catch (JSONException e) {
                SdkLog.warnWithCause(TAG, strings[31], e);
                return;
            }
        }
        if (command.equals(strings[30])) {
            sendKeys();
            return;
        }
        if (command.equals(strings[24])) {
            // optInt yields 0 for an absent key, so only an explicit 8 stops the controller
            // permanently; any other value just resets the connection.
            if (object.optInt(strings[22]) == 8) {
                stop();
                // The suffix is empty when the connection uses the default host; otherwise it adds
                // a label and the actual host to the notice.
                String hostSuffix = ServerDefaults.defaultHost().equals(this.connection.getHost()) ? "" : strings[36] + this.connection.getHost();
                SdkLog.notice(TAG, strings[4] + hostSuffix + strings[34]);
                return;
            }
            SdkLog.verbose(TAG, strings[12] + object);
            this.connection.reset();
            return;
        }
        SdkLog.verbose(TAG, strings[23] + object);
        this.connection.reset();
    }

    public boolean isConnected() {
        return this.connection.isConnected();
    }

    /**
     * Wraps the payload in an envelope with a fixed type and sends it immediately, whether or not
     * the controller is ready.
     */
    public void send(JSONObject object) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put(strings[44], strings[43]);
            envelope.put(strings[42], object);
            this.connection.send(envelope);
        } catch (JSONException e) {
            SdkLog.errorWithCause(TAG, strings[41], e);
        }
    }

    /**
     * Before ready, messages accumulate in the ring buffer instead of being dropped; flushPending
     * later sends them through send().
     */
    public void sendOrQueue(JSONObject object) {
        if (isReady()) {
            send(object);
        } else {
            this.pendingMessages.add(object);
        }
    }

    private void flushPending() {
        for (JSONObject object : this.pendingMessages.getAll()) {
            send(object);
        }
    }

    public void logMessage(JSONObject object) {
        try {
            SdkLog.logRemote(TAG, strings[59] + object.getString(strings[60]));
        } catch (JSONException e) {
            SdkLog.errorWithCause(TAG, strings[58], e);
        }
    }

    private void rejectCommand(JSONObject object) {
        throw new UnsupportedOperationException(strings[45]);
    }

    private void refreshSettings() {
        this.dataStore.refresh();
    }

    /**
     * Sent directly through send(), so it is not held back before the ready command.
     */
    public void sendEvent(String name, ViewFilter viewFilter, Map<String, Object> map) {
        try {
            JSONObject object = new JSONObject();
            object.put(strings[67], strings[66]);
            object.put(strings[65], name);
            object.put(strings[68], viewFilter.getKey());
            object.put(strings[70], new JSONObject(map));
            send(object);
        } catch (JSONException e) {
            SdkLog.error(TAG, strings[69]);
        }
    }

    public void sendMessage(String message) {
        try {
            JSONObject object = new JSONObject();
            object.put(strings[3], strings[0]);
            object.put(strings[2], message);
            sendOrQueue(object);
        } catch (JSONException e) {
            SdkLog.error(TAG, strings[1]);
        }
    }

    public void sendTimestamp(long timestamp) {
        try {
            JSONObject object = new JSONObject();
            object.put(strings[48], strings[49]);
            object.put(strings[47], timestamp);
            sendOrQueue(object);
            // The breadcrumb is recorded whether the timestamp was sent or only queued.
            MainThreadBreadcrumbs.record(strings[46]);
        } catch (JSONException e) {
            SdkLog.error(TAG, strings[50]);
        }
    }

    public void sendEventBatch(List<CommandEntry> entries, EvalContext evalContext) {
        try {
            JSONObject object = new JSONObject();
            object.put(strings[62], strings[63]);
            JSONArray array = new JSONArray();
            for (CommandEntry entry : entries) {
                Long id = entry.getId();
                // Entries without an id are skipped.
                if (id != null) {
                    // Every kept entry shares the same evalContext.
                    array.put(new CommandEntryJson(this, id, entry, evalContext));
                }
            }
            object.put(strings[64], array);
            send(object);
        } catch (JSONException e) {
            SdkLog.error(TAG, strings[61]);
        }
    }

    /**
     * Sends only the key names of the filtered data-store values, and sends the object raw through
     * the connection without the envelope send() adds.
     */
    public void sendKeys() {
        try {
            JSONObject object = new JSONObject();
            object.put(strings[54], strings[53]);
            JSONArray array = new JSONArray();
            for (String key : this.dataStore.getValues(PrefixedMap.createFilter()).keySet()) {
                array.put(key);
            }
            object.put(strings[51], array);
            this.connection.send(object);
        } catch (JSONException e) {
            SdkLog.error(TAG, strings[52]);
        }
    }

    public void sendVariableValues() {
        try {
            JSONObject object = new JSONObject();
            object.put(strings[39], strings[38]);
            JSONArray array = new JSONArray();
            // Registry values are lists, so two loops flatten every registered variable into one
            // array.
            Iterator iterator = VariableRegistry.getAll().values().iterator();
            while (iterator.hasNext()) {
                for (ApptimizeVar variable : (List<ApptimizeVar>) iterator.next()) {
                    String name = VariableUtils.getName(variable);
                    Object value = VariableUtils.getValue(variable);
                    array.put(new VariableJson(this, variable, name, value));
                }
            }
            object.put(strings[37], array);
            // Like sendKeys, this bypasses send(), so no envelope is added and readiness is not
            // checked.
            this.connection.send(object);
        } catch (JSONException e) {
            SdkLog.error(TAG, strings[40]);
        }
    }

    // Each of the 71 entries is XOR-decoded with a five-character repeating key.
    static {
        // Table size must cover the highest index used anywhere in the class, which is 70.
        String[] decoded = new String[71];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = "".toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int keyIndex = pos % 5;
                char key = keyIndex == 0 ? 'p' : keyIndex == 1 ? 'I' : keyIndex == 2 ? '\t' : keyIndex == 3 ? 'G' : 'r';
                chars[pos] = (char) (chars[pos] ^ key);
            }
            // Interning makes each decoded entry the canonical instance for equal strings.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        // TAG is assigned after the table, as a plain class name independent of it.
        TAG = SyncController.class.getSimpleName();
    }
}
