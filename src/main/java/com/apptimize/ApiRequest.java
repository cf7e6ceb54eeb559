/*
 * Base for one HTTP call run by ApiClient: subclasses fill the url, token, body and name fields
 * that executeRequest reads, and parse turns a 200 response stream into the result.
 */
package com.apptimize;

import java.io.InputStream;

abstract class ApiRequest<T>
{
    public String url;
    public String token;
    public String body;
    public String name;
    final ApiClient client;

    ApiRequest(final ApiClient client)
    {
        this.client = client;
        url = null;
        token = null;
        body = null;
        name = null;
    }

    public abstract T parse(final InputStream inputStream);
}
