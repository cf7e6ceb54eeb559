package com.apptimize;

import org.json.JSONObject;

class ValueEntry extends Experiment {
    final User user;
    final JSONObject metadata;

    ValueEntry(User user, JSONObject metadata) {
        super(user.getExperimentName());
        this.user = user;
        this.metadata = metadata;
        this.id = user.getExperimentId();
    }
}
