/*
 * Fetches the customer user id from the shared core into an AtomicReference supplied by the
 * caller. If the call guard says to skip at VERBOSE level, the reference is set to an empty
 * string. If core is null, a forced warning is logged and the reference stays unset. Otherwise the
 * core's customer user id is stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class GetStringTask extends Task {
    final StringFetcher owner;
    final AtomicReference returnValue;
    private static final String[] messages;

    GetStringTask(StringFetcher stringFetcher, AtomicReference r) {
        this.owner = stringFetcher;
        this.returnValue = r;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard == null || !Apptimize.callGuard.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, messages[0])) {
            if (Apptimize.core == null) {
                SdkLog.logWarningForced(Apptimize.TAG, messages[1]);
            } else {
                this.returnValue.set(Apptimize.core.getCustomerUserId());
            }
        } else {
            // A skipped call hands the caller an empty string instead of leaving the reference
            // unset.
            this.returnValue.set("");
        }
    }

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        messages = decoded;
    }

    // XORs each character with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // Position modulo 5 selects the key. For example, index 9 gives 9 % 5 = 4, so key 47
            // is used. XOR is its own inverse, so decoding twice returns the input.
            switch (index % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
