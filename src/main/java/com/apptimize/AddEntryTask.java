package com.apptimize;

class AddEntryTask extends ApptimizeTask
{
    final EntryBuilder entryToAddBuilder;
    final EntryStore entryStoreFlushing;
    final EventUploader uploader;
    private static final String key;

    AddEntryTask(final EventUploader uploader,
        final EntryBuilder b,
        final EntryStore b1) {
        this.uploader = uploader;
        this.entryToAddBuilder = b;
        this.entryStoreFlushing = b1;
    }

    public void run() {
        if (uploader.outer.env.getState().isEnabled()) {
            EventUploader.ensureInitialized(uploader);
            EventUploader.addEntryInternal(uploader, entryToAddBuilder, entryStoreFlushing);
            if (DebugFlags.mode == 0) {
                return;
            }
        }

        uploader.outer.reporter.report(AddEntryTask.key, entryToAddBuilder, entryStoreFlushing);
    }

    static
    {
        // each character is XOR-ed with a key that cycles through five values
        char ac[] = "".toCharArray();
        int length = ac.length;
        int j = 0;
        do {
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
        } while (j < length);
        key = (new String(ac)).intern();
    }
}
