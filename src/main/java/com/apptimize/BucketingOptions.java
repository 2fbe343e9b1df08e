/*
 * Options that say whether bucketing is skipped and whether the SDK is enabled.
 */
package com.apptimize;

/**
 * How the SDK buckets this device or user.
 */
public interface BucketingOptions {
    /** Take the persisted bucket, or the enabled flag, instead of hashing the id. */
    boolean skipBucketing();

    boolean isEnabled();
}
