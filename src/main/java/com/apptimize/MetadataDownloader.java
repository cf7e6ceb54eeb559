/*
 * A PeriodicTask runs SyncRunnable on the background scheduler, and reload runs one at once.
 * tryLoad fetches the metadata URL with the stored etag and this object as callback, and returns
 * whether a callback marked the result loaded during the fetch. On success KeySetDownloadTask
 * fetches the named key sets, filling keys through addKeySet or flagging a failure; only when all
 * arrive is the metadata parsed and posted as a RefreshMetadataTask. Request flags change under
 * this object's lock and are mirrored into the environment's metadata state.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Downloads the metadata and the key sets it names, and hands them to the SDK thread.
class MetadataDownloader implements ResponseCallback<JSONObject> {
    static final String TAG = MetadataDownloader.class.getSimpleName();
    static final String KEY_SETS = "keySets";
    static final String KEYS = "keys";

    final Environment environment;
    final LoadQueue queue;
    final SdkConfig config;
    final ApiClient client;
    final PeriodicTask periodic;
    final ReloadScheduler reloader;
    private final EnumSet<RequestFlags> flags = EnumSet.noneOf(RequestFlags.class);
    /**
     * Keys gathered from the key sets of one response; cleared before each key-set download and by
     * cleanup.
     */
    private final Set<Long> keys = new HashSet<>();
    private boolean keySetFailed;
    private boolean loaded;
    private boolean force;
    /**
     * Entity tag sent with each fetch, so an unchanged response can come back as not modified.
     */
    private String etag;

    MetadataDownloader(Environment environment, LoadQueue queue, SdkConfig config, ApiClient client) {
        this.environment = environment;
        this.queue = queue;
        this.config = config;
        this.client = client;
        this.periodic = new PeriodicTask(BackgroundExecutors.scheduler, new SyncRunnable(this, queue), null, queue.getClock());
        this.reloader = new ReloadScheduler(this);
    }

    void start() {
        MetaMetaData stored = environment.getMetaMetaData();
        // Seeded from the stored checkpoint name, so the first fetch after a restart can be
        // answered as not modified.
        etag = stored == null ? null : stored.getCheckpointName();
        periodic.setPeriod(SdkConfig.REFRESH_PERIOD, false);
        periodic.start();
    }

    void sync() {
        reloader.schedule();
    }

    void reload(boolean force) {
        // Carried into the RefreshMetadataTask that a successful load posts, and cleared by
        // cleanup.
        this.force = force;
        new SyncRunnable(this, queue).run();
    }

    /**
     * Each pair sets or clears one flag; all three change under the lock before the state is
     * published once.
     */
    synchronized void setRequestFlags(RequestFlags first, boolean firstOn, RequestFlags second, boolean secondOn, RequestFlags third, boolean thirdOn) {
        set(first, firstOn);
        set(second, secondOn);
        set(third, thirdOn);
        publishState();
    }

    synchronized void finishSync(RequestFlags first, boolean firstOn, RequestFlags second, boolean secondOn) {
        set(first, firstOn);
        set(second, secondOn);
        publishState();
    }

    private void set(RequestFlags flag, boolean on) {
        if (on) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    // Refreshing while a sync runs; up to date once a sync loads (200 or 304), no longer once one could not.
    private void publishState() {
        // Example: SYNC set adds REFRESHING; SYNC clear with LOAD set removes REFRESHING and
        // UP_TO_DATE; both clear removes REFRESHING and adds AVAILABLE and UP_TO_DATE. The result
        // is written back through setMetadataState.
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> state = environment.getMetadataState();
        if (flags.contains(RequestFlags.SYNC)) {
            state.add(Apptimize.ApptimizeMetadataStateFlags.REFRESHING);
        } else {
            state.remove(Apptimize.ApptimizeMetadataStateFlags.REFRESHING);
            if (flags.contains(RequestFlags.LOAD)) {
                state.remove(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE);
            } else {
                state.add(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE);
                state.add(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE);
            }
        }
        environment.setMetadataState(state);
    }

    boolean tryLoad() {
        // Reset first, so a failed or skipped request, whose callbacks leave it alone, returns
        // false.
        loaded = false;
        client.fetchJson(config.metadataUrl(), etag, this);
        return loaded;
    }

    void checkSession() {
        if (!queue.getState().isLoading()) {
            throw new IllegalStateException();
        }
    }

    void onSyncFailed() {
        queue.getReporter().reportError(TAG, "", config.metadataUrl());
    }

    void cleanup() {
        force = false;
        keys.clear();
    }

    void addKeySet(JSONObject keySet) {
        // A null key set, or one without a keys array, marks the whole key-set download as failed,
        // which stops onSuccess from applying the metadata.
        JSONArray array = keySet == null ? null : keySet.optJSONArray(KEYS);
        if (array == null) {
            keySetFailed = true;
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // optLong gives 0 for an entry that is not a number, so such an entry adds key 0.
            keys.add(array.optLong(i));
        }
    }

    void onKeySetFailed() {
        keySetFailed = true;
    }

    Set<Long> getKeys() {
        // A copy, so callers cannot change the set while it is being filled.
        return new HashSet<>(keys);
    }

    @Override
    public void onSuccess(JSONObject json, HttpURLConnection connection) {
        // A null body is ignored and leaves loaded false.
        if (json == null) {
            return;
        }
        if (Apptimize.guard != null) {
            Apptimize.guard.applyServerUpdate(json);
        }
        try {
            List<String> urls = new ArrayList<>();
            JSONArray array = json.optJSONArray(KEY_SETS);
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each key-set path is resolved through the config, keeping array order.
                urls.add(config.resolve(array.getString(i)));
            }
            // Keys and the failure flag are reset before the download, so results from an earlier
            // response do not carry over.
            keys.clear();
            keySetFailed = false;
            // No key sets gives a null hash rather than the hash of an empty list.
            String urlsHash = urls.isEmpty() ? null : String.valueOf(CryptoUtil.hashValue(urls));
            new KeySetDownloadTask(this, urls, client, urlsHash).run();
            // Any key-set failure drops this response: etag stays unchanged and loaded stays
            // false, so the next fetch still sends the old etag.
            if (keySetFailed) {
                return;
            }
            // Parsed before etag changes, so a parse error leaves the old etag and loaded false.
            Metadata metadata = Metadata.fromJson(json, queue);
            String newEtag = connection.getHeaderField("ETag");
            etag = newEtag;
            loaded = true;
            // The new metadata is applied by a task posted to the EventBus, not here.
            EventBus.post(new RefreshMetadataTask(environment, metadata, urlsHash, newEtag, force));
        } catch (JSONException e) {
            queue.getReporter().report(EventType.PARSE_ERROR, e);
        }
    }

    @Override
    public void onNotModified() {
        // A not-modified answer counts as loaded and keeps the current metadata and etag.
        loaded = true;
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
    }

    @Override
    public void onSkipped() {
    }
}
