/*
 * Records an analytics event on whatever thread runs the task. When the dispatcher's run state is
 * enabled, it first calls ensureInitialized on the uploader and then adds the event with its
 * delivery mode. Otherwise it hands the event and mode to the dispatcher's bridge under a key that
 * the static initializer builds once.
 */
package com.apptimize;

class AddEntryTask extends ApptimizeTask
{
    final Event event;
    final DeliveryMode mode;
    final EventUploader uploader;
    /**
     * Set once in the static initializer, before any instance exists, and passed as the first
     * argument of the bridge write.
     */
    private static final String key;

    AddEntryTask(final EventUploader uploader,
        final Event event,
        final DeliveryMode mode) {
        this.uploader = uploader;
        this.event = event;
        this.mode = mode;
    }

    public void run() {
        if (uploader.dispatcher.runState.isEnabled()) {
            EventUploader.ensureInitialized(uploader);
            EventUploader.addEntryInternal(uploader, event, mode);
            // With DebugFlags.mode at zero, an enabled run ends here, so the bridge write below
            // runs only when the state is disabled or the flag is nonzero.
            if (DebugFlags.mode == 0) {
                return;
            }
        }

        uploader.dispatcher.bridge.write(AddEntryTask.key, 0L, event, mode);
    }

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
                    mask = 101;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 10;
                    break;
                default:
                    mask = 83;
                    break;
            }
            ac[j] = (char) (ac[j] ^ mask);
            j++;
        }
        key = (new String(ac)).intern();
    }
}
