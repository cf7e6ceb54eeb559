/*
 * Lists the commands a UI handler accepts: JSON commands to query, filter, process, update, apply
 * changes and select, plus refresh, disconnect and listener notices.
 */
package com.apptimize;

import org.json.JSONObject;

interface UiCommandHandler {
    void refresh();

    void query(JSONObject command);

    void filter(JSONObject command);

    void process(JSONObject command);

    void update(JSONObject command);

    void applyChanges(JSONObject command);

    void select(JSONObject command);

    void notifyDisconnected();

    void notifyListeners();
}
