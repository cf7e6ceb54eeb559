/*
 * Holds a delay and an interval taken from its builder and writes both as longs under "delay" and
 * "interval" when the record is serialized.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimingConfig extends JsonRecord {
    final long delay;
    final long interval;

    TimingConfig(TimingConfigBuilder<?> builder) {
        super(builder);
        this.delay = builder.delay;
        this.interval = builder.interval;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("delay", delay);
        json.put("interval", interval);
    }
}
