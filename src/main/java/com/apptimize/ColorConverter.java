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
        int[] channels = toChannels(value);
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("", ((double) channels[0]) / 255.0d);
        jSONObject.put("", ((double) channels[1]) / 255.0d);
        jSONObject.put("", ((double) channels[2]) / 255.0d);
        jSONObject.put("", ((double) channels[3]) / 255.0d);
        if (state) {
            ApptimizeTask.toggle = !ApptimizeTask.toggle;
        }
        return jSONObject;
    }

    @Override
    public T deserialize(JSONObject jSONObject) throws JSONException {
        return fromRgb((int) ((jSONObject.getDouble("") * 255.0d) + 0.01d), (int) ((jSONObject.getDouble("") * 255.0d) + 0.01d), (int) ((jSONObject.getDouble("") * 255.0d) + 0.01d));
    }
}
