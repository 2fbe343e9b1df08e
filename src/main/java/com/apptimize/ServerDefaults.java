package com.apptimize;

/**
 * Built-in server settings. No host is built in: the server is always the one the app's options name.
 */
final class ServerDefaults {

    private ServerDefaults() {
    }

    static String defaultHost() {
        return null;
    }
}
