/*
 * Checks the sampling tier SamplingManager.setup chooses from a project id and a SamplingGate.
 * tier() runs setup on the static manager and maps getStateValue back to the SamplingTier with the
 * same value, so each call must replace the state left by the previous one.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SamplingManagerTest {
    // The lowest 28 bits of a project id place it in the tiers.
    private static final String LOW = "00000000-0000-0000-0000-000000000001";
    private static final String MIDDLE = "00000000-0000-0000-0000-00000c000000";
    private static final String HIGH = "00000000-0000-0000-0000-00000fffffff";
    private final Context context = RuntimeEnvironment.getApplication();

    private SamplingTier tier(String projectId, boolean forced, boolean enabled) {
        SamplingManager.setup(context, projectId, new SamplingGate(forced, enabled));
        for (SamplingTier tier : SamplingTier.values()) {
            if (tier.getValue() == SamplingManager.getStateValue()) {
                return tier;
            }
        }
        // Reached only when the state value matches no SamplingTier.
        throw new AssertionError();
    }

    @Test
    public void projectIdPicksTheTier() {
        // With an enabled gate the three ids give PERSISTED, ACTIVE and INACTIVE; with a disabled
        // gate they give DEFERRED or DISABLED instead.
        assertEquals(SamplingTier.PERSISTED, tier(LOW, false, true));
        assertEquals(SamplingTier.ACTIVE, tier(MIDDLE, false, true));
        assertEquals(SamplingTier.INACTIVE, tier(HIGH, false, true));
        assertEquals(SamplingTier.DEFERRED, tier(LOW, false, false));
        assertEquals(SamplingTier.DISABLED, tier(HIGH, false, false));
    }

    @Test
    public void forcedGateAndInvalidIds() {
        // A forced gate makes even HIGH ACTIVE, a disabled gate still wins over forcing, and an id
        // that cannot be parsed always yields DISABLED.
        assertEquals(SamplingTier.ACTIVE, tier(HIGH, true, true));
        assertEquals(SamplingTier.DISABLED, tier(LOW, true, false));
        assertEquals(SamplingTier.DISABLED, tier("not-a-project-id", false, true));
    }
}
