/*
 * Reads two pairing switches from properties the app supplies; null properties count as not set.
 */
package com.apptimize;

import java.util.Properties;

/**
 * Reads the SDK switches the app sets in its configuration properties.
 */
final class ConfigProperties {

    static final String DEVICE_PAIRING_ENABLED = "devicePairingEnabled";

    static final String PAIRING_ENABLED_ON_START = "pairingEnabledOnStart";

    private ConfigProperties() {
    }

    /** @return the setting, or null when the properties do not set it */
    static Boolean getDevicePairingEnabled(Properties properties) {
        if (properties == null) {
            return null;
        }
        String value = properties.getProperty(DEVICE_PAIRING_ENABLED);
        // Trimmed before parsing, so " true " gives TRUE; any other text gives FALSE, which
        // differs from the null returned for an absent key.
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    static boolean isPairingEnabledOnStart(Properties properties) {
        // An absent key defaults to "false", so a missing key and null properties both give false.
        return properties != null && Boolean.parseBoolean(properties.getProperty(PAIRING_ENABLED_ON_START, "false").trim());
    }
}
