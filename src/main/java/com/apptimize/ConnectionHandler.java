package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reacts to the tracker's connection events. On connect it sends a handshake carrying the value
 * from SdkUtils.create(), the user id, the app key, and payload and metadata objects. It then
 * sends a second short message, then the tracker's variables and keys, and last registers the
 * sender as the active connection. Incoming messages go straight to the tracker. A disconnect
 * lifts suspension, clears the active connection and tells the tracker's handler, if one is set.
 */
class ConnectionHandler implements ConnectionListener {

    final ApptimizeTracker tracker;

    /**
     * Filled once by the static initializer; every slot is used below as a message key, a message
     * value or log text.
     */
    private static final String[] strings;

    ConnectionHandler(ApptimizeTracker apptimizeTracker) {
        this.tracker = apptimizeTracker;
    }

    @Override
    public void onDisconnected() {
        ApptimizeLog.info(ApptimizeTracker.tag, strings[0]);
        // Suspension is lifted and the active sender cleared before the handler is told, and the
        // handler may be null, hence the check.
        this.tracker.setSuspended(false);
        ActiveConnection.clear();
        if (this.tracker.handler != null) {
            this.tracker.handler.notifyDisconnected();
        }
    }

    @Override
    public void onMessage(JSONObject message) {
        // Every incoming message is handed to the tracker together with the tracker's shared parse
        // context.
        this.tracker.handleCommand(message, this.tracker.parseContext);
    }

    @Override
    public void onConnected() {
        JSONObject message = new JSONObject();
        // If any put fails, the error is logged and the method returns before anything is sent, so
        // the connection is never registered as active.
        try {
            message.put(strings[1], strings[2]);
            message.put(strings[12], SdkUtils.create());
            message.put(strings[7], strings[5]);
            message.put(strings[6], this.tracker.userId);
            message.put(strings[3], this.tracker.appKey);
            // The payload and metadata objects are constructed with this handler, so they are
            // built while the handshake is assembled.
            message.put(strings[11], new ConnectionPayload(this));
            message.put(strings[9], new ConnectionMetadata(this));
        } catch (JSONException e) {
            ApptimizeLog.error(ApptimizeTracker.tag, strings[10], e);
            return;
        }
        ApptimizeLog.debug(ApptimizeTracker.tag, strings[8] + message.toString());
        // Order matters here: handshake first, then the follow-up, then variables and keys. The
        // sender becomes the active connection only after all of these have been sent.
        this.tracker.sender.send(message);
        JSONObject followUp = new JSONObject();
        try {
            // A failure here returns after the handshake has already gone out, but before
            // variables, keys or the active-connection registration.
            followUp.put(strings[14], strings[13]);
        } catch (JSONException e) {
            ApptimizeLog.error(ApptimizeTracker.tag, strings[4], e);
            return;
        }
        this.tracker.sender.send(followUp);
        this.tracker.sendVariables();
        this.tracker.sendKeys();
        ActiveConnection.set(this.tracker.sender);
    }

    /**
     * Ignores the variant object and delegates to the single-argument constructor.
     */
    ConnectionHandler(ApptimizeTracker apptimizeTracker, VariantJsonObject variantJsonObject) {
        this(apptimizeTracker);
    }

    // Decodes the string table by XOR with a five-value key.
    static {
        // The table has 15 slots, and the callbacks above read each one at exactly one place. It
        // runs once, at class load, before any callback can read it.
        String[] decoded = new String[15];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = "".toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
