/*
 * Base for phase elements, each of which can write itself as JSON. breakLoops is one static flag
 * shared by all of them.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class PhaseElement {
    static boolean breakLoops;

    abstract JSONObject toJson() throws JSONException;
}
