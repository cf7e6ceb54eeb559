/*
 * Connects a tracker to a message channel: JSON commands coming in are matched by name and routed
 * to the configuration, the metadata downloader or an optional UI handler, and data going out is
 * handed to the MessageSender. Three flags, closed, optedOut and sendingDisabled, each stop a
 * connection from being opened, and changes to the last two disconnect or reconnect. Data passed
 * to enqueue waits in a bounded queue until the drain command sets the suspended flag and sends
 * the backlog; after that, enqueue sends at once. Every lookup key and log message is read from a
 * string table built once when the class loads.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles incoming commands and sends tracked data through the message sender.
 */
public class ApptimizeTracker
{
    /**
     * Log tag passed to every ApptimizeLog call in this class.
     */
    static final String tag = ApptimizeTracker.class.getSimpleName();

    /**
     * When set, command handling and the send loops fall through to the
     * following checks instead of returning or stopping early.
     */
    public static boolean debugMode = false;

    /**
     * Entries are read only by fixed index, so reordering or shortening the table changes every
     * key and message; the highest index used is 67, which matches its 68 entries.
     */
    private static final String[] strings;

    static {
        // Encoded string table, decoded once at class load.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // Sized to the encoded table so that each decoded entry keeps the index of its source.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * XORs each character with a key from a five-step cycle chosen by position modulo 5; for
     * example, the character at position 7 uses 7 % 5 = 2, so its key is 14. XOR undoes itself, so
     * running the same cycle again restores the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 59;
                    break;
            }
            // Every key is below 128, so only the low seven bits of each char can change and the
            // upper bits pass through unchanged.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded values share one instance.
        return new String(chars).intern();
    }

    final String appKey;
    final String userId;

    /**
     * Holds data that is queued until the drain command arrives.
     */
    private final BoundedQueue<JSONObject> pendingQueue = new BoundedQueue<JSONObject>(10);

    /**
     * Created by the constructor and owned by this tracker; all outgoing traffic and connect or
     * disconnect calls go through it.
     */
    final MessageSender sender;
    private final Environment config;
    private final MetadataDownloader manager;
    final String deviceId;
    /**
     * May be null until setHandler is called; the command branches that use it check for null
     * first.
     */
    UiCommandHandler handler;
    ParseContext parseContext;
    private boolean suspended = false;
    /**
     * Starts true, so no connection is opened until setSendingDisabled(false) is called.
     */
    private boolean sendingDisabled = true;
    private boolean optedOut;
    /**
     * Once set by close, nothing clears it, so the tracker can never connect again.
     */
    private boolean closed = false;

    public ApptimizeTracker(String appKey, String userId, String deviceId, String apiPath, ConnectionManager connectionManager,
                            Environment config, MetadataDownloader manager, ParseContext parseContext, boolean optedOut)
    {
        this.appKey = appKey;
        this.userId = userId;
        this.deviceId = deviceId;
        // The sender receives a ConnectionHandler bound to this tracker, so its connection events
        // call back into this object.
        sender = new MessageSender(apiPath,
                connectionManager,
                new ConnectionHandler(this), parseContext);
        this.config = config;
        this.manager = manager;
        this.parseContext = parseContext;
        this.optedOut = optedOut;

        // Registers a ConfigListener bound to this tracker, so configuration changes reach it.
        config.addListener(new ConfigListener(this));
        if (debugMode) {
            // Flips a shared flag each time a tracker is built in debug mode, so building two
            // trackers leaves the flag where it began.
            RuntimeFlags.toggled = !RuntimeFlags.toggled;
        }
    }

    /**
     * Opens a connection only when the tracker is not closed, not opted out and sending is
     * enabled; it runs the same checks as flushIfEnabled.
     */
    public synchronized void flush() {
        if (closed) {
            return;
        }

        if (optedOut) {
            return;
        }
        if (sendingDisabled) {
            return;
        }

        sender.connect();
    }

    synchronized void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Synchronized like the setter, so that a flag set on one thread is seen by enqueue on
     * another.
     */
    private synchronized boolean getSuspended() {
        return suspended;
    }

    /**
     * The uploader calls back through a QueueListener that holds this tracker.
     */
    public void attach(EventUploader eventQueue) {
        eventQueue.register(new QueueListener(this));
    }

    public void setHandler(UiCommandHandler handler) {
        this.handler = handler;
    }

    synchronized void setSendingDisabled(boolean sendingDisabled) {
        this.sendingDisabled = sendingDisabled;
        // Disabling disconnects at once; enabling goes through flushIfEnabled, so a closed or
        // opted-out tracker still stays disconnected.
        if (sendingDisabled) {
            disconnect();
            if (!debugMode) {
                return;
            }
        }
        flushIfEnabled();
    }

    public synchronized void setOptedOut(boolean optedOut) {
        // Returning when the value is unchanged avoids a redundant disconnect or reconnect.
        if (this.optedOut == optedOut) {
            return;
        }

        this.optedOut = optedOut;
        if (optedOut) {
            disconnect();
            if (!debugMode) {
                return;
            }
        }
        flushIfEnabled();
    }

    public synchronized void close() {
        // The flag is set before disconnecting, so a later flush or flushIfEnabled returns early
        // instead of reconnecting.
        closed = true;
        disconnect();
    }

    private void disconnect() {
        sender.disconnect();
    }

    private synchronized void flushIfEnabled() {
        if (closed) {
            return;
        }

        if (optedOut) {
            return;
        }
        if (sendingDisabled) {
            return;
        }

        sender.connect();
    }

    /**
     * Compares the command name with table entries one after another; most matching branches
     * return after handling, and a name that matches none reaches the end, which logs a warning
     * and resets the sender.
     */
    public void handleCommand(JSONObject command, ParseContext parseContext) {
        String cmd = command.optString(strings[51]);

        if (cmd == null) {
            ApptimizeLog.error(tag, strings[60]);
            sender.reset();
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[44])) {
            config.refresh();
            // The configuration is refreshed even when no handler is set; only the handler refresh
            // is skipped.
            if (handler == null) {
                return;
            }
            handler.refresh();
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[67])) {
            logMessage(command);
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[46])) {
            handleUnsupported(command);
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[42])) {
            loadConfig();
            if (!debugMode) {
                return;
            }
        }
        // This command is ignored, and the method returns whatever the debug setting.
        if (cmd.equals(strings[39])) {
            return;
        }
        if (cmd.equals(strings[57])) {
            manager.sync();
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[48])) {
            // Each handler-based command logs a local warning and stops when no handler has been
            // set.
            if (handler == null) {
                ApptimizeLog.warningLocal(tag, strings[52]);
                if (!debugMode) {
                    return;
                }
            }
            handler.query(command);
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[40])) {
            if (handler == null) {
                ApptimizeLog.warningLocal(tag, strings[36]);
                if (!debugMode) {
                    return;
                }
            }
            handler.filter(command);
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[49])) {
            if (handler == null) {
                ApptimizeLog.warningLocal(tag, strings[66]);
                if (!debugMode) {
                    return;
                }
            }
            handler.process(command);
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[54])) {
            if (handler == null) {
                ApptimizeLog.warningLocal(tag, strings[35]);
                if (!debugMode) {
                    return;
                }
            }
            handler.update(command);
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[61])) {
            if (handler == null) {
                ApptimizeLog.warningLocal(tag, strings[43]);
                if (!debugMode) {
                    return;
                }
            }
            handler.applyChanges(command);
            // The refresh runs after applyChanges so the handler picks up the changes it has just
            // applied.
            handler.refresh();
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[53])) {
            // The flag is set before the queue is drained, so data enqueued from this point on is
            // sent directly rather than left in a queue that will not be drained again.
            setSuspended(true);
            DrainTracker.onDrain();
            drainQueue();
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[64])) {
            if (handler == null) {
                ApptimizeLog.warningLocal(tag, strings[63]);
                if (!debugMode) {
                    return;
                }
            }
            handler.select(command);
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[45])) {
            try {
                // Parses the payload, applies it to the configuration, then sends its records with
                // an evaluation context read from the configuration after the apply, so the
                // context reflects the new metadata.
                JSONObject payload = command.getJSONObject(strings[58]);
                final Metadata builder = Metadata.fromJson(payload, parseContext);
                config.apply(builder);
                sendRecords(builder.getRecords(),
                        new EvalContext(
                                config.getUserId(),
                                config.getAnonymousUserId(),
                                config.getUserAttributes(),
                                config.getDeviceAttributes(),
                                config.getAppAttributes(),
                                config.getTargetingGroups(),
                                DeviceInfo.getProperties(),
                                -1));
                return;
            } catch (ConfigException e) {
                ApptimizeLog.warningLocal(tag, strings[50], e);
                return;
            } catch (JSONException e) {
                ApptimizeLog.warningLocal(tag, strings[38], e);
                if (!debugMode) {
                    return;
                }
            }
        }
        if (cmd.equals(strings[41])) {
            sendKeys();
            if (!debugMode) {
                return;
            }
        }
        if (cmd.equals(strings[47])) {
            int action = command.optInt(strings[65]);
            // Action 8 closes the tracker for good and logs a forced error; the sender's SDK
            // version is added to that message only when it differs from VersionInfo. Other action
            // values log a warning and reset the sender.
            if (action == 8) {
                this.close();
                String ver = "";

                if (!VersionInfo.getVersion().equals(this.sender.getSdkVersion())) {
                    ver = strings[55] + this.sender.getSdkVersion();
                }

                ApptimizeLog.errorForcedLocal(tag, strings[62] + ver + strings[56]);
                if (!debugMode) {
                    return;
                }
            }
            ApptimizeLog.warningForcedLocal(tag, strings[59] + command);
            sender.reset();
            if (!debugMode) {
                return;
            }
        }
        // Reached by unknown command names: logs the whole command and resets the sender.
        ApptimizeLog.warningForcedLocal(tag, strings[37] + command);
        sender.reset();
    }

    public boolean isReady()
    {
        // Readiness is simply the sender's connection state.
        return sender.isConnected();
    }

    /**
     * Wraps the data in an envelope with a fixed type entry and the data under a second key; a
     * JSON failure is logged and the data is dropped rather than thrown.
     */
    public void sendMessage(JSONObject data) {
        JSONObject command = new JSONObject();

        try {
            command.put(strings[32], strings[31]);
            command.put(strings[34], data);
            sender.send(command);
        } catch (JSONException e) {
            ApptimizeLog.error(tag, strings[33], e);
        }
    }

    /**
     * Before the drain command, data is held in the pending queue, which was created with capacity
     * 10; after it, data is sent immediately.
     */
    public synchronized void enqueue(JSONObject data) {
        if (getSuspended()) {
            sendMessage(data);
            if (!debugMode) {
                return;
            }
        }
        pendingQueue.add(data);
    }

    private void drainQueue() {
        // Sends everything taken from the queue, in the order drain returns it.
        for (JSONObject data : pendingQueue.drain()) {
            sendMessage(data);
            if (debugMode) {
                break;
            }
        }
    }

    public void logMessage(JSONObject command) {
        try {
            // A command without the message key throws JSONException, which is logged as an error.
            String message = command.getString(strings[30]);
            ApptimizeLog.infoForcedLocal(tag, strings[28] + message);
        } catch (JSONException e) {
            ApptimizeLog.error(tag, strings[29], e);
        }
    }

    private void handleUnsupported(JSONObject command) {
        // The exception is not caught in handleCommand and reaches its caller.
        throw new UnsupportedOperationException(strings[0]);
    }

    private void loadConfig() {
        config.refresh();
    }

    /**
     * Sent straight through sendMessage, so unlike sendEventName and sendSessionTime it never
     * waits in the pending queue.
     */
    public void trackEvent(String eventName, EventType eventType, Map<String, Object> metrics) {
        try {
            JSONObject data = new JSONObject();

            data.put(strings[10], strings[7]);
            data.put(strings[8], eventName);
            data.put(strings[6], eventType.getKey());
            // The metrics map is converted into a nested JSON object.
            data.put(strings[9], new JSONObject(metrics));
            sendMessage(data);
        } catch (JSONException e) {
            ApptimizeLog.error(tag, strings[5]);
        }
    }

    /**
     * Goes through enqueue, so the name waits in the pending queue until the drain command unless
     * the tracker is already suspended.
     */
    public void sendEventName(String name)
    {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[3], strings[1]);
            data.put(strings[4], name);
            enqueue(data);
        } catch (JSONException e) {
            ApptimizeLog.error(tag, strings[2]);
        }
    }

    public void sendSessionTime(long sessionElapsedTimeMs) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[19], strings[16]);
            data.put(strings[18], sessionElapsedTimeMs);
            enqueue(data);
            // The debug log entry is written after the data has been queued or sent.
            DebugLog.logMessage(strings[17]);
        } catch (JSONException e) {
            ApptimizeLog.error(tag, strings[15]);
        }
    }

    /**
     * Records whose id is null are skipped outside debug mode; each remaining record is wrapped
     * with this tracker and the shared evaluation context. An empty list still sends a message
     * with an empty array.
     */
    public void sendRecords(List<VariantRecord> records, EvalContext evalContext) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[25], strings[24]);
            JSONArray recordsArray = new JSONArray();
            for (VariantRecord record : records) {
                Long id = record.getId();
                if (id == null && !debugMode) {
                    continue;
                }
                recordsArray.put(new VariantJsonObject(this, id, record, evalContext));
                if (debugMode) {
                    break;
                }
            }
            data.put(strings[27], recordsArray);
            sendMessage(data);
        } catch (JSONException e) {
            ApptimizeLog.error(tag, strings[26]);
        }
    }

    public void sendKeys() {
        try {
            JSONObject keysCommand = new JSONObject();
            keysCommand.put(strings[14], strings[12]);

            JSONArray metrics = new JSONArray();
            // Only the metric names taken from the configuration at the current clock time are
            // sent; their values are dropped.
            for (String key : config.getMetrics(Clock.now()).keySet()) {
                metrics.put(key);
                if (debugMode) {
                    break;
                }
            }
            keysCommand.put(strings[11], metrics);
            // Sent directly on the sender without the envelope that sendMessage adds.
            sender.send(keysCommand);
        } catch (JSONException e) {
            ApptimizeLog.error(tag, strings[13]);
        }
    }

    public void sendVariables() {
        try {
            JSONObject command = new JSONObject();
            command.put(strings[23], strings[20]);
            JSONArray variables = new JSONArray();

            // The registry maps to lists of variables, so two loops flatten every list into a
            // single array.
            Iterator<List<ApptimizeVar>> iterator = VariableRegistry.getAll().values().iterator();

            while (iterator.hasNext()) {
                for (final ApptimizeVar variable : iterator.next()) {
                    String variableName = VariableHelper.getName(variable);
                    Object variableDefaultValue = VariableHelper.getDefaultValue(variable);
                    variables.put(new VariableJsonObject(this, variable, variableName, variableDefaultValue));
                    if (debugMode) {
                        break;
                    }
                }
                if (debugMode) {
                    break;
                }
            }
            command.put(strings[21], variables);
            // Like sendKeys, this goes straight to the sender without the sendMessage envelope.
            sender.send(command);

        } catch (JSONException e) {
            ApptimizeLog.error(tag, strings[22]);
        }
    }
}
