/*
 * Delivers a set of metadata state flags to registered metadata-state listeners. Each run logs a
 * tag with Cache.log, then iterates environment.metadataStateListeners in order. For each listener
 * it calls onMetadataStateChanged with the same EnumSet.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.Iterator;

class NotifyMetadataStateTask extends ApptimizeTask
{
    final Environment environment;
    /**
     * The same mutable set instance goes to every listener, so a change one listener makes to it
     * is seen by the listeners after it.
     */
    final EnumSet metadataStateFlags;

    NotifyMetadataStateTask(final Environment environment,
        final EnumSet metadataStateFlags)
    {
        this.environment = environment;
        this.metadataStateFlags = metadataStateFlags;
    }

    public void run()
    {
        int flag = DebugFlags.mode;
        Cache.log(NotifyMetadataStateTask.tag);
        for (Iterator iterator = environment.metadataStateListeners.iterator(); iterator.hasNext();) {
            Apptimize.MetadataStateChangedListener listener = (Apptimize.MetadataStateChangedListener) iterator.next();
            listener.onMetadataStateChanged(metadataStateFlags);
            // DebugFlags.mode is read once before the loop; when it is nonzero, only the first
            // listener is notified and run returns.
            if (flag != 0) {
                return;
            }
        }

    }

    /**
     * Built once by the static initializer below and passed to Cache.log on each run.
     */
    private static final String tag;

    static {
        // each character is XOR-ed with a key that cycles through five values
        char ac[] = "".toCharArray();
        int length = ac.length;
        int j = 0;
        while (j < length) {
            int mask;
            switch (j % 5) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 16;
                    break;
                default:
                    mask = 12;
                    break;
            }
            ac[j] = (char) (ac[j] ^ mask);
            j++;
        }
        tag = (new String(ac)).intern();
    }
}
