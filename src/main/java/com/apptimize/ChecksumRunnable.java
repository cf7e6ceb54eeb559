/*
 * Carries the two checksums that were compared for one message handler. When run, it posts a
 * ChecksumMismatchRunnable under the processor's tag, and that task does the logging and
 * reporting.
 */
package com.apptimize;

class ChecksumRunnable extends ApptimizeTask {
    final MessageProcessor processor;
    /**
     * These two values are printed by ChecksumMismatchRunnable with msgChecksum before myChecksum.
     */
    final long msgChecksum;
    final long myChecksum;
    final String name;

    ChecksumRunnable(MessageProcessor processor, String handlerName, long msgChecksum, long myChecksum) {
        this.processor = processor;
        this.name = handlerName;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        Dispatcher.post(MessageProcessor.TAG, new ChecksumMismatchRunnable(this));
    }
}
