package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SamplingManager {
    private static final String[] lookupStrings = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private static SamplingTier currentState = SamplingTier.UNSET;
    private static SamplingTier cachedState = SamplingTier.UNSET;

    private static final String className = SamplingManager.class.getSimpleName();

    // Reverses the XOR masking of the string constants
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Determines the current sampling tier from the cached tier, the gates and the project id.
     */
    public static void setup(Context context, String projectID, SamplingGate gate) {
        currentState = SamplingTier.DISABLED;
        loadState(context);

        final UUID projectUUID;
        try {
            projectUUID = UUID.fromString(projectID);
        } catch (Exception e) {
            // Invalid project id: the tier stays disabled
            return;
        }

        if (gate.isForced()) {
            if (cachedState != SamplingTier.UNSET) {
                currentState = cachedState;
            } else if (gate.isEnabled()) {
                currentState = SamplingTier.ACTIVE;
            } else {
                currentState = SamplingTier.DISABLED;
            }
        } else if (cachedState != SamplingTier.UNSET) {
            currentState = cachedState;
        } else if (gate.isEnabled()) {
            if (isSelected(projectUUID, SamplingTier.ACTIVE)) {
                currentState = SamplingTier.ACTIVE;
            } else {
                currentState = SamplingTier.INACTIVE;
            }
            if (currentState == SamplingTier.ACTIVE && isSelected(projectUUID, SamplingTier.PERSISTED)) {
                currentState = SamplingTier.PERSISTED;
            }
        } else if (isSelected(projectUUID, SamplingTier.DEFERRED)) {
            currentState = SamplingTier.DEFERRED;
        } else if (isSelected(projectUUID, SamplingTier.PERSISTED)) {
            currentState = SamplingTier.PERSISTED;
        }

        ApptimizeLog.debugLocal(className, lookupStrings[0] + currentState.getValue());
    }

    /**
     * Gets the current state of the `SamplingManager` as an integer.
     *
     * @return the current state
     */
    public static int getStateValue() {
        return currentState.getValue();
    }

    /**
     * Gets `true` if the current `SamplingManager` state is `SamplingTier.ACTIVE` or `SamplingTier.PERSISTED`
     * @return True if `this.currentState` is `SamplingTier.ACTIVE` or `SamplingTier.PERSISTED`
     */
    public static boolean isActive() {
        return (currentState == SamplingTier.ACTIVE || currentState == SamplingTier.PERSISTED);
    }

    /**
     * Gets `true` if the current `SamplingManager` state is equal to `SamplingTier.DEFERRED`
     * @return True if `this.currentState == SamplingTier.DEFERRED`
     */
    public static boolean isDeferred() {
        return currentState == SamplingTier.DEFERRED;
    }

    /**
     * Gets `true` if the current `SamplingManager` state is equal to `SamplingTier.PERSISTED`
     * @return True if `this.currentState == SamplingTier.PERSISTED`
     */
    public static boolean isPersisted() {
        return currentState == SamplingTier.PERSISTED;
    }

    /**
     * Returns a boolean value indicating whether we should proceed with given tier
     * based on the lowest 28 bits of the project UUID.
     *
     * @param projectID    A project UUID.
     * @param samplingTier A sampling group represented by `SamplingTier`.
     * @return             True if the tier is the cached one or the project UUID falls in it, false otherwise.
     */
    private static boolean isSelected(UUID projectID, SamplingTier samplingTier) {

        if (cachedState == samplingTier) {
            return true;
        }

        long sampleBits = projectID.getLeastSignificantBits() & 0xFFFFFFFL; /* lowest 28 bits */
        double sampleRate = sampleBits / 2.68435455E08; /* max 28-bit integer */
        return (sampleRate < samplingTier.getFraction());
    }

    private static void loadState(Context context) {
        cachedState = SamplingTier.UNSET;
        long state = cachedState.getValue();
        String stateString = SdkUtils.readFile(new File(lookupStrings[1], lookupStrings[4]));
        if (stateString != null) {
            try {
                state = Long.parseLong(stateString);
            }
            catch (Exception e) {
                ApptimizeLog.errorLocal(className, lookupStrings[2] + stateString, e);
            }
        }
        for (SamplingTier tier : SamplingTier.values()) {
            if (tier.getValue() == state) {
                cachedState = tier;
                break;
            }
        }
        if (stateString != null) {
            ApptimizeLog.debugLocal (className, lookupStrings[3] + cachedState.getValue());
        }
    }
}
