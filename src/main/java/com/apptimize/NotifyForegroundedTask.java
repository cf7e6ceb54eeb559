/*
 * Tells registered metadata-state listeners that the app came to the foreground, passing along
 * whether a metadata refresh will follow. Each run logs a tag through Cache.log. It then walks
 * environment.metadataStateListeners in iterator order, calling onApptimizeForegrounded on each
 * listener.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyForegroundedTask extends ApptimizeTask
{
    final Environment environment;
    /**
     * Passed to each listener unchanged; this task does not start any refresh itself.
     */
    final boolean willRefreshMetadata;

    NotifyForegroundedTask(final Environment environment,
        final boolean willRefreshMetadata)
    {
        this.environment = environment;
        this.willRefreshMetadata = willRefreshMetadata;
    }

    public void run()
    {
        int flag = DebugFlags.mode;
        Cache.log(NotifyForegroundedTask.tag);
        Iterator iterator = environment.metadataStateListeners.iterator();
        // hasNext is checked before each call, so an empty listener collection gives no calls;
        // when DebugFlags.mode is nonzero, the loop ends after the first listener.
        do
        {
            if (!iterator.hasNext()) {
                break;
            }
            Apptimize.MetadataStateChangedListener listener = (Apptimize.MetadataStateChangedListener) iterator.next();
            listener.onApptimizeForegrounded(willRefreshMetadata);
        } while (flag == 0);
    }

    /**
     * Log tag built once by the static initializer; although declared after run, a static field is
     * set before any instance can be created.
     */
    private static final String tag;

    static
    {
        // each character is XOR-ed with a key that cycles through five values
        char ac[] = "".toCharArray();
        int length = ac.length;
        int j = 0;
        while (j < length) {
            int mask;
            switch (j % 5) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 5;
                    break;
            }
            ac[j] = (char) (ac[j] ^ mask);
            j++;
        }
        tag = (new String(ac)).intern();
    }
}
