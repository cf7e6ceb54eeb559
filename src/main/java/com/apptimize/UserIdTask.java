/*
 * Sets the user ID on an event uploader. When the dispatcher's run state is enabled, it
 * initializes the uploader and applies the ID through setUserIdInternal. Otherwise it writes the
 * ID to the dispatcher's bridge with 0L as the second argument, under a key the static initializer
 * builds once.
 */
package com.apptimize;

class UserIdTask extends ApptimizeTask
{
    final EventUploader uploader;
    final String userId;
    private static final String key;

    UserIdTask(final EventUploader uploader,
        final String userId)
    {
        this.uploader = uploader;
        this.userId = userId;
    }

    @Override
    public void run()
    {
        if (uploader.dispatcher.runState.isEnabled()) {
            EventUploader.ensureInitialized(uploader);
            EventUploader.setUserIdInternal(uploader, userId);
            // A zero DebugFlags.mode ends an enabled run here; with a nonzero mode, the bridge
            // write below also runs after the ID has been set.
            if (DebugFlags.mode == 0) {
                return;
            }
        }

        uploader.dispatcher.bridge.write(UserIdTask.key, 0L, userId);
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
                    mask = 73;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 20;
                    break;
            }
            ac[j] = (char) (ac[j] ^ mask);
            j++;
        }
        key = (new String(ac)).intern();
    }
}
