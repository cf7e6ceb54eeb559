/*
 * Read-only holder for one instant update or winner entry: its name and id, plus the chosen
 * variant's name and id. Only package code can construct it, and the ids are boxed Longs, so any
 * of the four values may be null.
 */
package com.apptimize;

public class ApptimizeInstantUpdateOrWinnerInfo {
    private final String name;
    private final Long id;
    private final String variantName;
    private final Long variantId;

    ApptimizeInstantUpdateOrWinnerInfo(String name, Long id, String variantName, Long variantId) {
        this.name = name;
        this.id = id;
        this.variantName = variantName;
        this.variantId = variantId;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public String getVariantName() {
        return variantName;
    }

    public Long getVariantId() {
        return variantId;
    }
}
