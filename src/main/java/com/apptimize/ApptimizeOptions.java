/*
 * Holds the options for starting the SDK, set through chained setters that each return this same
 * instance. Without any setter calls the options are: device pairing on, developer mode not
 * disabled, log level WARNING, and no device name or server URL.
 */
package com.apptimize;

public class ApptimizeOptions {
    private String deviceName;
    /**
     * Starts true, so pairing stays on unless a caller turns it off.
     */
    private boolean devicePairingEnabled = true;
    private boolean developerModeDisabled;
    /**
     * The level in force when the caller never calls setLogLevel.
     */
    private LogLevel logLevel = LogLevel.WARNING;
    private String serverUrl;

    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public boolean isDevicePairingEnabled() {
        return devicePairingEnabled;
    }

    public ApptimizeOptions setDevicePairingEnabled(boolean devicePairingEnabled) {
        this.devicePairingEnabled = devicePairingEnabled;
        return this;
    }

    public boolean isDeveloperModeDisabled() {
        return developerModeDisabled;
    }

    public ApptimizeOptions setDeveloperModeDisabled(boolean developerModeDisabled) {
        this.developerModeDisabled = developerModeDisabled;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * The base URL of the server the SDK talks to, without a trailing slash.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    /**
     * Ordered from the most to the least verbose.
     */
    public enum LogLevel {
        /**
         * Each constant carries the matching android.util.Log priority, so a level maps straight
         * to the priority argument of a Log call.
         */
        VERBOSE(android.util.Log.VERBOSE),
        DEBUG(android.util.Log.DEBUG),
        INFO(android.util.Log.INFO),
        WARNING(android.util.Log.WARN),
        ERROR(android.util.Log.ERROR);

        private final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }

        /**
         * The android.util.Log priority of this level.
         */
        public int getTag() {
            // Returns the stored Log priority; for WARNING that is Log.WARN.
            return priority;
        }
    }
}
