/*
 * An API request whose response body is read whole as UTF-8 text and parsed into a JSONObject; the
 * URL, token and name are set on fields of the base request.
 */
package com.apptimize;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

class JsonRequest extends ApiRequest<JSONObject> {
    JsonRequest(ApiClient client, String url, String token) {
        super(client);
        this.url = url;
        this.token = token;
        this.name = JsonRequest.class.getSimpleName();
    }

    @Override
    public JSONObject parse(InputStream inputStream) {
        try {
            return new JSONObject(new String(CryptoUtil.readAll(inputStream), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            ApptimizeLog.debug(ApiClient.TAG, "", e);
            return null;
        }
    }
}
