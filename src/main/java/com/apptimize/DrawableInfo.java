/*
 * Base for drawable descriptions that serialize themselves to JSON, with a mapper for drawables,
 * URIs and resources.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

abstract class DrawableInfo {
    abstract JSONObject toJson(DrawableMapper mapper) throws JSONException, URISyntaxException;
}
