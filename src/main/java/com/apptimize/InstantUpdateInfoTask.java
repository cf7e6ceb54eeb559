package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class InstantUpdateInfoTask extends ApptimizeTask {
    final InstantUpdateInfoFetch fetch;
    final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> retVal;

    InstantUpdateInfoTask(InstantUpdateInfoFetch fetch, AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    public void run() {
        if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "")) {
            return;
        }
        if (Apptimize.core == null) {
            Log2.warningForced(Apptimize.TAG, "");
            return;
        }
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> info = new HashMap<>();
        for (User variant : Apptimize.core.getEnrolledVariants().values()) {
            if (ConfigBuilder.HOTFIX.equals(variant.getExperimentType())) {
                info.put(variant.getExperimentName(), new ApptimizeInstantUpdateOrWinnerInfo(variant.getExperimentName(), variant.getExperimentId(), variant.getVariantName(), variant.getVariantId()));
            }
        }
        retVal.set(info);
    }
}
