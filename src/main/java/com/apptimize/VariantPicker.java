package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class VariantPicker extends NoOpTypeFilter {
    private EventVisitor eventVisitor;
    private ConfigBuilder config;
    VisitorState state;

    void setEventVisitor(EventVisitor eventVisitor) {
        this.eventVisitor = eventVisitor;
    }

    @Override
    public boolean accept(ConfigBuilder configBuilder) {
        this.config = configBuilder;
        return true;
    }

    @Override
    public boolean accept(User user) {
        if (ConfigBuilder.HOTFIX.equals(user.getExperimentType())) {
            return false;
        }
        return state.isForced(user) || pick(config, user.getExperimentId(), state.getContextHolder(), eventVisitor.getAppKey(), eventVisitor.getUserId()) == user;
    }

    // The variant of an experiment that a user gets: one of those that target them, chosen by the app key, the user id and the experiment id.
    static User pick(ConfigBuilder config, long experimentId, ContextHolder targeting, String appKey, String userId) {
        List<User> candidates = new ArrayList<>();
        for (User variant : config.getVariants()) {
            if (variant.getExperimentId() == experimentId && !ConfigBuilder.HOTFIX.equals(variant.getExperimentType()) && targeting.accept(variant)) {
                candidates.add(variant);
            }
        }
        String seed = appKey + ":" + userId + ":" + experimentId;
        return candidates.get(Math.floorMod(seed.hashCode(), candidates.size()));
    }
}
