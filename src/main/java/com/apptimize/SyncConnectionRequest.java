/*
 * Sets the URL, the body, and a name taken from the class. parse always returns null, so reading
 * the response is left to the caller.
 */
package com.apptimize;

import java.io.InputStream;

// A request whose caller reads the answer from the connection itself.
class SyncConnectionRequest extends ApiRequest<Object> {
    SyncConnectionRequest(ApiClient client, String url, String body) {
        super(client);
        this.url = url;
        this.body = body;
        this.name = SyncConnectionRequest.class.getSimpleName();
    }

    @Override
    public Object parse(InputStream inputStream) {
        return null;
    }
}
