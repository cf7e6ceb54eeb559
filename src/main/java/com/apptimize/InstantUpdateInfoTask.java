/*
 * Builds, from the environment's enrolled variants, a map from experiment name to instant-update
 * info for each hotfix variant, and publishes it through an AtomicReference for the caller to
 * read.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class InstantUpdateInfoTask extends CoreTask {
    final InstantUpdateInfoFetch fetch;
    final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> retVal;

    InstantUpdateInfoTask(InstantUpdateInfoFetch fetch, AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> info = new HashMap<>();
        for (Variant variant : core.getEnrolledVariants().values()) {
            // Only variants whose experiment type equals Metadata.HOTFIX count; when two share an
            // experiment name, the later one stays in the map.
            if (Metadata.HOTFIX.equals(variant.getExperimentType())) {
                info.put(variant.getExperimentName(), new ApptimizeInstantUpdateOrWinnerInfo(variant.getExperimentName(), variant.getExperimentId(), variant.getVariantName(), variant.getVariantId()));
            }
        }
        // A fresh map is set on every run, empty when no hotfix is enrolled and never null.
        retVal.set(info);
    }
}
