package com.apptimize;

import org.json.JSONObject;

class ValueEntry extends Experiment {
    final User user;

    ValueEntry(User user, JSONObject metadata) {
        super(user.getExperimentName());
        this.user = user;
        this.id = user.getExperimentId();
    }
}
