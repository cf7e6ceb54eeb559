/*
 * Turns an intercepted call that carries an event name and a JSONObject of properties into a
 * property-map event for the owning EventTracker's listener. The JSON object is converted to a map
 * and its values are cast to String, while a null object becomes an empty map. A JSONException
 * raised inside the try is logged at info level and is not rethrown.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonEventHandler extends MethodCallback {

    final EventTracker owner;
    private static final String logFormat =
            decode("");

    // Reverses the XOR masking of the string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    JsonEventHandler(EventTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] arguments) {
        String eventName = (String) arguments[0];
        JSONObject eventProperties = (JSONObject) arguments[1];

        try {
            Map propMap;

            // A null properties object still produces an event; the listener just receives an
            // empty map.
            if (eventProperties == null) {
                propMap = new HashMap<String, String>();
            }
            else {
                // The conversion runs in two steps: JsonUtils.toMap builds the map, then
                // SdkUtils.castValues casts each value to String.
                propMap = SdkUtils.castValues(JsonUtils.toMap(eventProperties), String.class);
            }

            owner.eventListener.onEventWithProperties(eventName, EventOrigin.JSON, propMap);

        } catch (JSONException e) {
            // This catches a JSONException from any call in the try, including the listener call,
            // so the intercepted call never sees the exception.
            ApptimizeLog.info(EventTracker.TAG, logFormat, e);
        }
    }
}
