/*
 * Carries three long timing values copied from its builder and writes them to JSON as delay,
 * period and timeout. Their units are not fixed here and pass through unchanged.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DelayConfig extends JsonRecord {
    final long delay;
    final long period;
    final long timeout;

    DelayConfig(DelayConfigBuilder<?> builder) {
        super(builder);
        this.delay = builder.delay;
        this.period = builder.period;
        this.timeout = builder.timeout;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("delay", delay);
        json.put("period", period);
        json.put("timeout", timeout);
    }
}
