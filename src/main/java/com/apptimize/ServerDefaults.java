/*
 * Takes the default host from the active endpoints' sync URL, so ServerConstants.setActive must
 * run first.
 */
package com.apptimize;

import java.net.URI;

/**
 * Built-in server settings: the server is the one whose base URL the app's options name.
 */
final class ServerDefaults {

    private ServerDefaults() {
    }

    static String defaultHost() {
        return URI.create(ServerConstants.getActive().getSyncUrl()).getHost();
    }
}
