/*
 * Accepts only the variant a user is assigned to: hotfix variants are rejected, forced variants
 * pass, and any other variant passes only if pick recomputes it from the last metadata seen and
 * the event visitor's app key and user id. accept(Metadata) must run before any variant so that
 * config is set, and both the state and the event visitor must be supplied beforehand.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class VariantPicker extends NoOpTypeFilter {
    private EventVisitor eventVisitor;
    private Metadata config;
    VisitorState state;

    void setEventVisitor(EventVisitor eventVisitor) {
        this.eventVisitor = eventVisitor;
    }

    @Override
    public boolean accept(Metadata metadata) {
        this.config = metadata;
        return true;
    }

    @Override
    public boolean accept(Variant variant) {
        if (Metadata.HOTFIX.equals(variant.getExperimentType())) {
            return false;
        }
        // The identity check works because pick returns an object taken from config.getVariants().
        return state.isForced(variant) || pick(config, variant.getExperimentId(), state.getTargetingFilter(), eventVisitor.getAppKey(), eventVisitor.getUserId()) == variant;
    }

    // The variant of an experiment that a user gets: one of those that target them, chosen by the app key, the user id and the experiment id.
    static Variant pick(Metadata config, long experimentId, TargetingFilter targeting, String appKey, String userId) {
        List<Variant> candidates = new ArrayList<>();
        for (Variant variant : config.getVariants()) {
            if (variant.getExperimentId() == experimentId && !Metadata.HOTFIX.equals(variant.getExperimentType()) && targeting.accept(variant)) {
                candidates.add(variant);
            }
        }
        // The seed ties the choice to the app, the user and the experiment, so the same user gets
        // the same variant each time as long as the candidate list stays the same.
        String seed = appKey + ":" + userId + ":" + experimentId;
        // floorMod keeps the index non-negative: a hash of -7 over 3 candidates gives 2 where %
        // would give -1; with no candidates, the zero divisor throws ArithmeticException.
        return candidates.get(Math.floorMod(seed.hashCode(), candidates.size()));
    }
}
