/*
 * Reports a checksum mismatch held by a ChecksumRunnable. It logs a warning that names the
 * handler, this process and both checksums. It then submits a ChecksumReportTask under the
 * CHECKSUM event type on the processor's bus.
 */
package com.apptimize;

class ChecksumMismatchRunnable extends ApptimizeTask {
    /**
     * Format string filled, in order, with the handler name, the process name, msgChecksum and
     * myChecksum.
     */
    private static final String CHECKSUM_MISMATCH_FORMAT = decode("");

    final ChecksumRunnable checksumRunnable;

    ChecksumMismatchRunnable(ChecksumRunnable checksumRunnable) {
        this.checksumRunnable = checksumRunnable;
    }

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        int[] key = {93, 109, 42, 10, 26};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The key index wraps, so the sixth character is combined with the first key value
            // again.
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        // Interning returns the canonical instance, so equal decoded strings end up as the same
        // object.
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The process name is looked up once and reused for both the log line and the report task.
        String myProcessName = Capabilities.getCurrentProcessName(checksumRunnable.processor.context);
        ApptimizeLog.warning(MessageProcessor.TAG, String.format(CHECKSUM_MISMATCH_FORMAT, checksumRunnable.name, myProcessName, checksumRunnable.msgChecksum, checksumRunnable.myChecksum));

        checksumRunnable.processor.bus.submit(EventType.CHECKSUM, new ChecksumReportTask(this, myProcessName));
    }
}
