/*
 * Applies the variant whose id is given, taken as a boxed Long.
 */
package com.apptimize;

/**
 * Forces a variant by id.
 */
interface VariantManager {
    void applyVariant(Long variantId);
}
