/*
 * Copies every property change of a node's snapshot into this JSON object, keyed by the change's
 * name.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONObject;

class ViewStyleJson extends JSONObject {
    ViewStyleJson(ViewTreeNodeImpl node, View view) {
        for (PropertyChange change : node.getSnapshot().getPropertyChanges()) {
            try {
                // A repeated name keeps the last change's value, because put replaces the earlier
                // one.
                put(change.getName(), change.getValue());
            } catch (org.json.JSONException e) {
                throw new LoadException(e);
            }
        }
    }
}
