/*
 * A JSON request built with a null third base argument, then given the body and this class's
 * simple name.
 */
package com.apptimize;

class PostJsonRequest extends JsonRequest {
    PostJsonRequest(ApiClient client, String url, String body) {
        super(client, url, null);
        this.body = body;
        this.name = PostJsonRequest.class.getSimpleName();
    }
}
