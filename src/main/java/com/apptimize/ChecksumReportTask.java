/*
 * Task that builds a four-field report from the mismatch's checksum runnable and sends it as a
 * CHECKSUM event through that runnable's processor bus.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Reports a checksum mismatch with the process it was seen in.
class ChecksumReportTask extends ApptimizeTask {
    final ChecksumMismatchRunnable mismatch;
    final String processName;

    ChecksumReportTask(ChecksumMismatchRunnable mismatch, String processName) {
        this.mismatch = mismatch;
        this.processName = processName;
    }

    @Override
    public void run() {
        ChecksumRunnable checksum = mismatch.checksumRunnable;
        // A fresh HashMap on every run, so each event gets its own report.
        Map<String, Object> report = new HashMap<>();
        report.put("provider", checksum.name);
        report.put("process", processName);
        report.put("messageChecksum", checksum.msgChecksum);
        report.put("checksum", checksum.myChecksum);
        checksum.processor.bus.trackEvent(EventType.CHECKSUM, report);
    }
}
