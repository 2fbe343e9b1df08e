/*
 * Holds the KeyPrefix built from "sdk." in a static field that is not final.
 */
package com.apptimize;

/**
 * The key prefix of the values the SDK itself sets.
 */
final class PrefKeys {
    static KeyPrefix current = new KeyPrefix("sdk.");

    private PrefKeys() {
    }
}
