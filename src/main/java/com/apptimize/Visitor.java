package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class Visitor extends NoOpTypeFilter {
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
        if (state.isForced(user)) {
            return true;
        }
        List<User> candidates = new ArrayList<>();
        for (User variant : config.getVariants()) {
            if (variant.getExperimentId() == user.getExperimentId() && !ConfigBuilder.HOTFIX.equals(variant.getExperimentType()) && state.targets(variant)) {
                candidates.add(variant);
            }
        }
        String seed = eventVisitor.getAppKey() + ":" + eventVisitor.getUserId() + ":" + user.getExperimentId();
        return candidates.get(Math.floorMod(seed.hashCode(), candidates.size())) == user;
    }
}
