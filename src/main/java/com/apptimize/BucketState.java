/*
 * The rollout buckets, each with the integer persisted for it and the fraction of ids it covers;
 * values run from -1 for UNSET up to 4.
 */
package com.apptimize;

/**
 * Rollout bucket of this device or user. The value is what is persisted; the fraction is the share
 * of ids that fall in the bucket.
 */
enum BucketState {
    UNSET(-1, 0.0),
    DISABLED(0, 0.0),
    ENABLED(1, 0.5),
    EXCLUDED(2, 0.0),
    PRIMARY(3, 0.1),
    SECONDARY(4, 0.05);

    private final int value;
    private final double fraction;

    BucketState(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
