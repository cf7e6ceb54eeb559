/*
 * Converts a color to a JSON object of channel fractions between 0 and 1, and back. Subclasses
 * decide how a color splits into channels and how one is rebuilt from red, green and blue.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ColorConverter<T> implements Converter<JSONObject, T> {
    protected abstract T fromRgb(int red, int green, int blue);

    protected abstract int[] toChannels(T value);

    @Override
    public Class<JSONObject> serializedType() {
        return JSONObject.class;
    }

    @Override
    public JSONObject serialize(T value) throws JSONException {
        boolean state = Flags.state;
        // toChannels must return at least four entries in red, green, blue, alpha order. Each one
        // is divided by 255, so 255 becomes 1.0 and 0 stays 0.0.
        int[] channels = toChannels(value);
        JSONObject json = new JSONObject();
        json.put("", channels[0] / 255.0d);
        json.put("", channels[1] / 255.0d);
        json.put("", channels[2] / 255.0d);
        json.put("", channels[3] / 255.0d);
        if (state) {
            ApptimizeTask.toggle = !ApptimizeTask.toggle;
        }
        return json;
    }

    @Override
    public T deserialize(JSONObject json) throws JSONException {
        // The 0.01 added before the cast guards against truncation: 128/255*255 can come back as
        // 127.999..., which casts to 127, but with the offset it casts to 128. Only three channels
        // are read back.
        return fromRgb((int) ((json.getDouble("") * 255.0d) + 0.01d), (int) ((json.getDouble("") * 255.0d) + 0.01d), (int) ((json.getDouble("") * 255.0d) + 0.01d));
    }
}
