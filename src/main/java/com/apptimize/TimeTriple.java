/*
 * Immutable, serializable holder of three long time values with package-private getters and
 * conversion to a JSON object.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTriple implements Serializable
{
    private final long firstTime;
    private final long secondTime;
    private final long thirdTime;

    /**
     * All three fields are final and set only here, so an instance never changes after
     * construction.
     */
    TimeTriple(final long firstTime, final long secondTime, final long thirdTime)
    {
        this.firstTime = firstTime;
        this.secondTime = secondTime;
        this.thirdTime = thirdTime;
    }

    JSONObject toJson() throws JSONException
    {
        // A new object is built on each call, so a caller may modify the result without affecting
        // this instance.
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("", this.firstTime);
        jsonObject.put("", this.secondTime);
        jsonObject.put("", this.thirdTime);
        return jsonObject;
    }

    long getFirstTime()
    {
        return this.firstTime;
    }

    long getSecondTime()
    {
        return this.secondTime;
    }

    long getThirdTime()
    {
        return this.thirdTime;
    }

}
