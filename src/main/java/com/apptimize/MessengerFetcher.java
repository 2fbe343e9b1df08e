/*
 * Returns the messenger from the object given by getCore() and logs an error when it is null. The
 * null is still returned, so callers must check it.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerFetcher extends Fetcher<Messenger> {
    final ApptimizeService service;

    @Override
    public Messenger fetch() {
        final Messenger result = Apptimize.getCore().getMessenger();
        if (result == null) {
            SdkLog.logError(ApptimizeService.TAG, MessengerFetcher.logMessage);
        }
        return result;
    }

    MessengerFetcher(ApptimizeService service) {
        this.service = service;
    }

    /**
     * Built once at class load and interned. It is the error text logged when no messenger exists.
     */
    private static final String logMessage;
    // Decode the XOR-obfuscated string.
    static {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++) {
            chars[k] ^= (char) (k % 5 == 0 ? 'K' : (k % 5 == 1 ? 'n' : (k % 5 == 2 ? '[' : (k % 5 == 3 ? 'z' : '9'))));
        }
        logMessage = new String(chars).intern();
    }
}
