/*
 * Immutable description of one test and the variant this device is in.
 */
package com.apptimize;

public class ApptimizeTestInfo {
    private final String testName;
    private final String variantName;
    private final long variantId;

    /**
     * Package-private, so only SDK code creates these; values are kept as given.
     */
    ApptimizeTestInfo(String testName, String variantName, long variantId) {
        this.testName = testName;
        this.variantName = variantName;
        this.variantId = variantId;
    }

    public String getTestName() {
        return testName;
    }

    public String getVariantName() {
        return variantName;
    }

    public long getVariantId() {
        return variantId;
    }
}
