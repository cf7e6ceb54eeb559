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
    private static final String[] strings;
    final Random random;
    private final LoadQueue stats;
    final SdkConfig config;
    final String apiKey;
    private final AppInfo appInfo;
    private final ExecutorHost connectivity;
    public static int requestCount;

    static
    {
        final String[] encoded = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""
        };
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
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public ApiClient(SdkConfig sdkConfig, Random random, AppInfo appInfo, String apiKey, LoadQueue loadQueue, ExecutorHost connectivity)
    {
        this.config = sdkConfig;
        this.random = random;
        this.appInfo = appInfo;
        this.apiKey = apiKey;
        this.stats = loadQueue;
        this.connectivity = connectivity;
    }

    private JSONObject parseJson(InputStream inputStream)
    {
        try
        {
            final String string = new String(CryptoUtil.readAll(inputStream), strings[35]);
            final JSONObject jsonObject = new JSONObject(string);
            return jsonObject;
        }
        catch (JSONException t)
        {
            Log2.debug(TAG, strings[34], t);
            return null;
        }
        catch (IOException e)
        {
            throw sneakyThrow(e);
        }
    }

    private void applyHeaders(final HttpURLConnection httpURLConnection, final String s)
    {
        httpURLConnection.setRequestProperty(strings[28], strings[29] + this.appInfo.identifier + strings[26] + DeviceInfo.describe());
        httpURLConnection.setRequestProperty(strings[31], this.apiKey);
        httpURLConnection.setRequestProperty(strings[32], strings[33]);
        httpURLConnection.setRequestProperty(strings[27], strings[30]);
        if (s != null)
        {
            httpURLConnection.setRequestProperty(strings[25], s);
        }
    }

    private synchronized <T> void executeRequest(ApiRequest<T> sbs, ResponseCallback<T> responseCallback)
    {
        if (this.connectivity.isDisabled())
        {
            responseCallback.onSkipped();
        }
        else
        {
            final long startTime = this.stats.getHandler().now();
            Log2.debug(TAG, strings[0] + sbs.name + strings[15] + sbs.url);
            HttpURLConnection fetchConnection = null;
            // 0: request completed, 1: malformed URL, 2: I/O failure
            int outcome;
            try
            {
                try
                {
                    fetchConnection = this.openConnection(new URL(sbs.url));
                    applyHeaders(fetchConnection, sbs.token);
                    fetchConnection.setRequestMethod(strings[14]);
                    if (sbs.body != null)
                    {
                        fetchConnection.setDoOutput(true);
                        fetchConnection.setRequestMethod(strings[17]);
                        fetchConnection.setRequestProperty(strings[2], strings[23]);
                        final DataOutputStream dataOutputStream = new DataOutputStream(fetchConnection.getOutputStream());
                        final byte[] gzip = CryptoUtil.gzip(sbs.body);
                        if (gzip.length == 0)
                        {
                            this.stats.getScheduler().report(EventType.EMPTY_PAYLOAD);
                        }
                        dataOutputStream.write(gzip);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                    }
                    final int responseCode = fetchConnection.getResponseCode();
                    if (responseCode == 304)
                    {
                        Log2.debugForced(TAG, strings[9] + sbs.name);
                        responseCallback.onNotModified();
                    }
                    else if (responseCode == 200)
                    {
                        responseCallback.onSuccess(sbs.parse(new BufferedInputStream(fetchConnection.getInputStream())), fetchConnection);
                    }
                    else
                    {
                        Log2.warningForced(TAG, strings[10] + sbs.name + strings[16] + responseCode);
                        responseCallback.onFailure(fetchConnection);
                    }
                    outcome = 0;
                }
                catch (MalformedURLException ex)
                {
                    Log2.warning(ApiClient.TAG, strings[4] + sbs.name + strings[3], ex);
                    responseCallback.onFailure(fetchConnection);
                    outcome = 1;
                }
                catch (IOException ex2)
                {
                    Log2.warning(ApiClient.TAG, strings[19] + sbs.name + strings[24], ex2);
                    responseCallback.onFailure(fetchConnection);
                    outcome = 2;
                }
            }
            catch (Throwable t)
            {
                if (fetchConnection != null)
                {
                    fetchConnection.disconnect();
                }
                Cache.log(strings[6] + this.stats.getHandler().elapsedSince(startTime) + strings[8] + sbs.name + strings[18] + sbs.url);
                throw t;
            }
            if (fetchConnection != null)
            {
                fetchConnection.disconnect();
            }
            if (outcome == 0)
            {
                Cache.log(strings[21] + this.stats.getHandler().elapsedSince(startTime) + strings[11] + sbs.name + strings[1] + sbs.url);
            }
            else if (outcome == 1)
            {
                Cache.log(strings[5] + this.stats.getHandler().elapsedSince(startTime) + strings[12] + sbs.name + strings[7] + sbs.url);
            }
            else
            {
                Cache.log(strings[13] + this.stats.getHandler().elapsedSince(startTime) + strings[20] + sbs.name + strings[22] + sbs.url);
            }
        }
    }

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

    public synchronized HttpURLConnection fetchConnection(String s, String s2)
    {
        final AtomicReference<HttpURLConnection> atomicReference = new AtomicReference<HttpURLConnection>();
        this.executeRequest(new SyncConnectionRequest(this, s, s2), new ConnectionCapture(this, atomicReference));
        return atomicReference.get();
    }

    public synchronized void fetchKeySet(String s, ResponseCallback<Set<String>> stringSetResponseCallback)
    {
        this.executeRequest(new KeySetRequest(this, s), stringSetResponseCallback);
    }

    public synchronized void fetchJson(String s, String s2, ResponseCallback<JSONObject> responseCallback)
    {
        this.executeRequest(new JsonRequest(this, s, s2), responseCallback);
    }

    public synchronized void postJson(String s, String s2, ResponseCallback<JSONObject> responseCallback)
    {
        this.executeRequest(new PostJsonRequest(this, s, s2), responseCallback);
    }

    static JSONObject access$500(ApiClient client, InputStream stream)
    {
        return client.parseJson(stream);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
