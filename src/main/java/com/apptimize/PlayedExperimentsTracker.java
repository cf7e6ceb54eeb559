/*
 * Keeps the session's record of which experiments were played and with which variant, held in a
 * PlayedExperiments instance and persisted through PersistentSettings. Every change that updates
 * the record also writes a call through the RemoteCallSender, carrying the new checksum and its
 * arguments. stop commits the checksum so it can be compared elsewhere. Every method that touches
 * the tracker data is synchronized on this object. Construction builds the settings, binds two
 * methods by reflection, and finally loads the saved state.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;

public class PlayedExperimentsTracker implements TimedSession
{
    public PlayedExperimentsTracker(SnapshotSource source, LoadQueue queue)
    {
        loadQueue = queue;
        settings = new PersistentSettings(this, source, loadQueue);

        // The JSON handler must be registered before reset calls load below, or the saved state
        // would not be read into this tracker.
        settings.register(PersistentSettings.jsonObjectParser, new TrackerSettingHandler(this));

        try {
            // Binds two methods of this class by name and parameter types, one taking a Set and a
            // long and one taking three longs, and builds the sender against the load queue's
            // bridge.
            bridge =
                    new MethodBinder(this).
                            bind(strings[1], PlayedExperimentsTracker.class.
                                    getDeclaredMethod("", Set.class, long.class)).
                            bind(strings[0], PlayedExperimentsTracker.class.
                                    getDeclaredMethod("", long.class, long.class, long.class)).
                            build(queue.getBridge());
        }
        catch (NoSuchMethodException ex) {
            ApptimizeLog.error(TAG, strings[2], ex);
            // If either method lookup fails, a sender with nothing bound is built, so bridge is
            // never left null.
            bridge = new MethodBinder(this).build(queue.getBridge());
        }

        // Loads the saved state last, once settings and bridge both exist.
        reset();
    }

    @Override
    public synchronized long getChecksum() {
        // Adler-32 over a hash of the variant map followed by a hash of the played-time map.
        // Swapping the two updates would change the checksum.
        Adler32 adler = new Adler32();
        CryptoUtil.updateChecksum(adler, CryptoUtil.hashMap(tracker.getVariantIds()));
        CryptoUtil.updateChecksum(adler, CryptoUtil.hashValue(tracker.getPlayedTimes()));
        return adler.getValue();
    }

    @Override
    public void start(){
        // check only warns when called off the SDK thread and does not stop the call, then a save
        // is scheduled.
        loadQueue.getBridge().check();
        settings.saveSoon();
    }

    @Override
    public void stop(){
        loadQueue.getBridge().check();
        // The checksum is taken under this object's lock, then committed through the bridge.
        bridge.commit(this.getChecksum());
    }

    @Override
    public synchronized void reset(){
        settings.load();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Recording

    protected synchronized void trackSnapshot(ConfigSnapshot config){
        // A null config records nothing, because recordIds ignores a null set.
        Set<Long> experimentIds = config == null ? null : config.getActiveEvents();
        long time = loadQueue.getClock().currentTime();
        trackIds(experimentIds, time);
    }

    private synchronized void trackIds(Set<Long> experimentIds, long playedAt){
        boolean updated = tracker.recordIds(experimentIds, playedAt);

        // Only newly seen ids cause a bridge write, so repeated snapshots of the same active set
        // send nothing.
        if(updated){
            // The whole set is sent, including ids that were already tracked, with the checksum
            // taken after the update.
            bridge.write(strings[3], getChecksum(), experimentIds, playedAt);
        }
    }

    protected synchronized boolean track(long experimentId, long variantId){
        long time = loadQueue.getClock().currentTime();
        return trackAll(experimentId, variantId, time);
    }

    private synchronized boolean trackAll(long experimentId, long variantId, long playedAt){
        boolean updated = tracker.record(experimentId, variantId, playedAt);

        // A repeated experiment and variant pair sends nothing, and a changed variant sends the
        // new state with its fresh checksum.
        if(updated){
            bridge.write(strings[4], getChecksum(), experimentId, variantId, playedAt);
        }

        return updated;
    }

    protected synchronized boolean isTracked(long experimentId){
        return tracker.contains(experimentId);
    }

    /**
     * Returns the live variant map, so a caller reading it after the lock is released can see
     * later changes.
     */
    protected synchronized Map<Long, Long> getMap(){
        return tracker.getVariantIds();
    }

    private PersistentSettings settings;

    private LoadQueue loadQueue;

    private RemoteCallSender bridge;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Data

    PlayedExperiments tracker = new PlayedExperiments();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // String constants

    static final String TAG = PlayedExperimentsTracker.class.getSimpleName();
    private static final String[] strings;

    // Decodes the obfuscated string constants
    static {
        String[] encoded = {"", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * Each char is XORed with one of five keys picked by its index modulo 5, so index 7 uses the
     * same key as index 2. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
