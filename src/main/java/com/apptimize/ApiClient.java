/*
 * Sends HTTP requests for the SDK and hands each result to a callback. The public fetch and post
 * methods wrap a URL, an optional token and an optional body in an ApiRequest subclass and pass it
 * to executeRequest. executeRequest opens the connection, sets headers, compresses and writes any
 * body, then sends the response code to onNotModified, to onSuccess with the parsed stream, or to
 * onFailure. Every public fetch and post method and executeRequest are synchronized on the client,
 * so one instance runs one request at a time. Header names and values, log text and the charset
 * come from a string table built once in the static initializer.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient
{
    static final String TAG;
    /**
     * Lookup table read by index throughout this class; each entry comes from the entry at the
     * same index of the encoded array, so the two line up position for position.
     */
    private static final String[] strings;
    final Random random;
    private final LoadQueue loadQueue;
    final SdkConfig config;
    final String apiKey;
    private final AppInfo appInfo;
    private final NetworkAccess connectivity;
    public static int requestCount;

    static
    {
        // Holds 36 entries, six rows of six, which covers index 35, the highest index used in this
        // class.
        final String[] encoded = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""
        };
        // Sized to the source array so each decoded entry lands at the same index it came from.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            strings[index] = decode(encoded[index]);
        }
        TAG = ApiClient.class.getSimpleName();
    }

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(final String s)
    {
        final char[] chars = s.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            final int key;
            // The key cycles with period five over character positions, so for example the
            // character at index 7 uses case 7 % 5 = 2 and is combined with 119, and the same
            // input always gives the same output.
            switch (index % 5)
            {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 127;
                    break;
            }
            // XOR with the same key is its own inverse, so applying this loop twice returns the
            // input; both operands fit in 16 bits, so the cast back to char loses nothing.
            chars[index] = (char)(chars[index] ^ key);
        }
        // Interning makes each result the JVM's pooled instance, so equal table entries are the
        // same object.
        return new String(chars).intern();
    }

    /**
     * Only stores its collaborators; no network work happens until a fetch or post method is
     * called.
     */
    public ApiClient(SdkConfig sdkConfig, Random random, AppInfo appInfo, String apiKey, LoadQueue loadQueue, NetworkAccess connectivity)
    {
        this.config = sdkConfig;
        this.random = random;
        this.appInfo = appInfo;
        this.apiKey = apiKey;
        this.loadQueue = loadQueue;
        this.connectivity = connectivity;
    }

    /**
     * Reads the whole stream, decodes it with the charset held in the table and parses one JSON
     * object; malformed JSON is logged and gives null, while an I/O error is rethrown unchecked
     * through sneakyThrow.
     */
    private JSONObject parseJson(InputStream inputStream)
    {
        try
        {
            return new JSONObject(new String(CryptoUtil.readAll(inputStream), strings[35]));
        }
        catch (JSONException t)
        {
            ApptimizeLog.debug(TAG, strings[34], t);
            return null;
        }
        catch (IOException e)
        {
            // sneakyThrow never returns normally, so the throw here only satisfies Java's rule
            // that this branch must end, and the original IOException escapes without a throws
            // clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Sets four fixed request properties on every connection, one built from the app identifier
     * and a device description and one carrying the API key; the token header is added only when a
     * token is present.
     */
    private void applyHeaders(final HttpURLConnection connection, final String token)
    {
        connection.setRequestProperty(strings[28], strings[29] + this.appInfo.identifier + strings[26] + DeviceInfo.describe());
        connection.setRequestProperty(strings[31], this.apiKey);
        connection.setRequestProperty(strings[32], strings[33]);
        connection.setRequestProperty(strings[27], strings[30]);
        if (token != null)
        {
            connection.setRequestProperty(strings[25], token);
        }
    }

    private synchronized <T> void executeRequest(ApiRequest<T> request, ResponseCallback<T> responseCallback)
    {
        // When network access is disabled the callback receives onSkipped and no connection is
        // opened and no timing line is logged.
        if (this.connectivity.isDisabled())
        {
            responseCallback.onSkipped();
        }
        else
        {
            // This start time feeds the elapsed-time log written after the request, on both normal
            // and exceptional exits.
            final long startTime = this.loadQueue.getClock().now();
            ApptimizeLog.debug(TAG, strings[0] + request.name + strings[15] + request.url);
            HttpURLConnection connection = null;
            // 0: request completed, 1: malformed URL, 2: I/O failure
            int outcome;
            try
            {
                try
                {
                    // openConnection rethrows an IOException unchecked, and that exception is
                    // still caught by the IOException branch below, like any IOException raised in
                    // this try.
                    connection = this.openConnection(new URL(request.url));
                    applyHeaders(connection, request.token);
                    // A first method is set here and replaced below only when a body exists, so a
                    // request without a body keeps this one.
                    connection.setRequestMethod(strings[14]);
                    if (request.body != null)
                    {
                        // setDoOutput must be called before getOutputStream; the body is
                        // compressed and written, with a matching request property set first.
                        connection.setDoOutput(true);
                        connection.setRequestMethod(strings[17]);
                        connection.setRequestProperty(strings[2], strings[23]);
                        final DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                        final byte[] gzip = CryptoUtil.gzip(request.body);
                        // An empty compressed result is reported as EMPTY_PAYLOAD but is still
                        // written, so the request goes ahead.
                        if (gzip.length == 0)
                        {
                            this.loadQueue.getReporter().report(EventType.EMPTY_PAYLOAD);
                        }
                        dataOutputStream.write(gzip);
                        dataOutputStream.flush();
                        // The stream is closed before getResponseCode so the full body is sent
                        // before the response is read.
                        dataOutputStream.close();
                    }
                    final int responseCode = connection.getResponseCode();
                    // A 304 goes to onNotModified without reading a body, a 200 is parsed by the
                    // request's own parse and passed on with the connection, and any other code is
                    // logged with its value and sent to onFailure.
                    if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
                    {
                        ApptimizeLog.debugForced(TAG, strings[9] + request.name);
                        responseCallback.onNotModified();
                    }
                    else if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        responseCallback.onSuccess(request.parse(new BufferedInputStream(connection.getInputStream())), connection);
                    }
                    else
                    {
                        ApptimizeLog.warningForced(TAG, strings[10] + request.name + strings[16] + responseCode);
                        responseCallback.onFailure(connection);
                    }
                    // outcome is set only after the callback returns; a runtime exception from a
                    // callback or from parse skips it and goes to the Throwable handler.
                    outcome = 0;
                }
                catch (MalformedURLException e)
                {
                    // This branch must come before the IOException one because
                    // MalformedURLException is a subclass of it; when new URL rejects the string,
                    // connection is still null and onFailure receives null.
                    ApptimizeLog.warning(ApiClient.TAG, strings[4] + request.name + strings[3], e);
                    responseCallback.onFailure(connection);
                    outcome = 1;
                }
                catch (IOException e)
                {
                    // Covers failures while connecting, writing or reading; connection may be null
                    // if opening failed, and the callback receives it either way.
                    ApptimizeLog.warning(ApiClient.TAG, strings[19] + request.name + strings[24], e);
                    responseCallback.onFailure(connection);
                    outcome = 2;
                }
            }
            catch (Throwable t)
            {
                // On an unexpected throwable the connection is still disconnected and the elapsed
                // time logged before the same exception is rethrown to the caller.
                if (connection != null)
                {
                    connection.disconnect();
                }
                Cache.log(strings[6] + this.loadQueue.getClock().elapsedSince(startTime) + strings[8] + request.name + strings[18] + request.url);
                throw t;
            }
            // On the normal path the connection is disconnected once, after the callback has
            // finished with it.
            if (connection != null)
            {
                connection.disconnect();
            }
            // Each outcome writes its own timing line, built from different table entries.
            if (outcome == 0)
            {
                Cache.log(strings[21] + this.loadQueue.getClock().elapsedSince(startTime) + strings[11] + request.name + strings[1] + request.url);
            }
            else if (outcome == 1)
            {
                Cache.log(strings[5] + this.loadQueue.getClock().elapsedSince(startTime) + strings[12] + request.name + strings[7] + request.url);
            }
            else
            {
                Cache.log(strings[13] + this.loadQueue.getClock().elapsedSince(startTime) + strings[20] + request.name + strings[22] + request.url);
            }
        }
    }

    /**
     * Tags traffic through Capabilities before opening, then casts to HttpURLConnection, so a URL
     * whose scheme yields another connection type throws ClassCastException; I/O failures surface
     * unchecked.
     */
    public HttpURLConnection openConnection(URL url)
    {
        try
        {
            Capabilities.setTrafficStatsTag();
            return (HttpURLConnection)url.openConnection();
        }
        catch (IOException e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns whatever ConnectionCapture left in the reference, which starts as null; by the time
     * this returns, executeRequest has already called disconnect on that connection.
     */
    public synchronized HttpURLConnection fetchConnection(String url, String body)
    {
        final AtomicReference<HttpURLConnection> captured = new AtomicReference<HttpURLConnection>();
        this.executeRequest(new SyncConnectionRequest(this, url, body), new ConnectionCapture(this, captured));
        return captured.get();
    }

    /**
     * Calling the synchronized executeRequest while holding this lock is allowed because Java
     * monitors are reentrant.
     */
    public synchronized void fetchKeySet(String url, ResponseCallback<Set<String>> responseCallback)
    {
        this.executeRequest(new KeySetRequest(this, url), responseCallback);
    }

    /**
     * A non-null token is sent as an extra header by applyHeaders.
     */
    public synchronized void fetchJson(String url, String token, ResponseCallback<JSONObject> responseCallback)
    {
        this.executeRequest(new JsonRequest(this, url, token), responseCallback);
    }

    /**
     * The non-null body makes executeRequest switch to the body-carrying method and send the data
     * compressed.
     */
    public synchronized void postJson(String url, String body, ResponseCallback<JSONObject> responseCallback)
    {
        this.executeRequest(new PostJsonRequest(this, url, body), responseCallback);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Erasure makes the cast to T unchecked at runtime, so any Throwable passes through, and
        // the RuntimeException return type lets callers write throw sneakyThrow(e) even though the
        // method never returns.
        throw (T) thrown;
    }
}
