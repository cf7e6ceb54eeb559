package com.apptimize;

import android.view.View;

import org.json.JSONObject;

class ViewStyleJson extends JSONObject {
    ViewStyleJson(ViewTreeNodeImpl node, View view) {
        for (ChangeRenderer renderer : node.getSnapshot().getRenderers()) {
            try {
                put(renderer.getName(), renderer.getValue());
            } catch (org.json.JSONException e) {
                throw new LoadException(e);
            }
        }
    }
}
