/*
 * Builds each endpoint by appending a fixed path to one base URL, used as given. A single
 * process-wide active instance, kept in a volatile field, is what other code reads; getActive
 * returns null until setActive runs.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.List;

/**
 * The server endpoints, derived from the base URL set in the options.
 */
final class ServerConstants {

    private static volatile ServerConstants active;

    private final String baseUrl;

    ServerConstants(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The endpoints in use, set by the SDK's start. */
    static ServerConstants getActive() {
        return active;
    }

    static void setActive(ServerConstants constants) {
        active = constants;
    }

    String getSyncUrl() {
        return this.baseUrl + "/sync";
    }

    List<String> getMetadataUrls() {
        // The order is fixed: primary first, then fallback.
        return Arrays.asList(this.baseUrl + "/metadata/primary", this.baseUrl + "/metadata/fallback");
    }

    String getPairingUrl() {
        return this.baseUrl + "/pairing";
    }

    String getUploadUrl() {
        return this.baseUrl + "/records";
    }

    String getScreenshotUrl() {
        return this.baseUrl + "/screenshots";
    }
}
