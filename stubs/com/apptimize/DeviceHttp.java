// Stand-in for the device's HTTP stack: http connections that accept the SDK's hidden method name (GET, or POST once a body is written) and send a nameless header as X-Unnamed.
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Only the overridden calls reach the JDK connection; inherited ones such as setConnectTimeout or
 * getHeaderFields act on this wrapper alone.
 */
class DeviceHttp extends HttpURLConnection {
    private static URL base;
    private final HttpURLConnection real;

    static synchronized void install() {
        if (base != null) {
            return;
        }
        try {
            base = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new DeviceHttp(url, (HttpURLConnection) new URL(base, url.toString()).openConnection());
                }
            } : null);
        } catch (MalformedURLException | Error e) {
            // already installed in this JVM
        }
    }

    private DeviceHttp(URL url, HttpURLConnection real) {
        super(url);
        this.real = real;
    }

    @Override
    public void setRequestMethod(String method) {
        try {
            // Unlike the JDK, which throws ProtocolException for an unknown method, this drops it.
            real.setRequestMethod(method);
        } catch (ProtocolException e) {
            // hidden name: GET, or POST once a body is written
        }
    }

    @Override
    public void setRequestProperty(String key, String value) {
        real.setRequestProperty(key.isEmpty() ? "X-Unnamed" : key, value);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        real.setDoOutput(doOutput);
    }

    @Override
    public void connect() throws IOException {
        real.connect();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return real.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return real.getInputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return real.getResponseCode();
    }

    @Override
    public String getHeaderField(String name) {
        return real.getHeaderField(name);
    }

    @Override
    public void disconnect() {
        real.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return real.usingProxy();
    }
}
