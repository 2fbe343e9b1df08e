/*
 * isLocked has a constant false result, and no state changes it.
 */
package com.apptimize;

final class SettingsGuard {
    private SettingsGuard() {
    }

    /**
     * Whether the settings are forced back to their defaults; they never are in this build.
     */
    static boolean isLocked() {
        return false;
    }
}
