package com.apptimize;

class AddEntryTask extends ApptimizeTask
{
    final Event entryToAddBuilder;
    final DeliveryMode entryStoreFlushing;
    final EventUploader uploader;
    private static final String key;

    AddEntryTask(final EventUploader uploader,
        final Event event,
        final DeliveryMode mode) {
        this.uploader = uploader;
        this.entryToAddBuilder = event;
        this.entryStoreFlushing = mode;
    }

    public void run() {
        if (uploader.outer.runState.isEnabled()) {
            EventUploader.ensureInitialized(uploader);
            EventUploader.addEntryInternal(uploader, entryToAddBuilder, entryStoreFlushing);
            if (DebugFlags.mode == 0) {
                return;
            }
        }

        uploader.outer.bridge.write(AddEntryTask.key, 0L, entryToAddBuilder, entryStoreFlushing);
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
