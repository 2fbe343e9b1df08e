/*
 * Reads the user attributes from the shared core object into an AtomicReference supplied by the
 * caller. Run first asks the optional call guard whether to skip at VERBOSE level. If the call is
 * not skipped and core exists, the attributes are stored. If core is null, a forced warning is
 * logged and the reference is left untouched. The message strings are built once, in the static
 * block, through decode.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class FetchValueTask extends Task {
    final FetchWrapper owner;
    /**
     * Filled by run. It stays unset when the guard skips the call or core is null.
     */
    final AtomicReference returnValue;
    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        messages = decoded;
    }

    FetchValueTask(FetchWrapper fetchWrapper, AtomicReference r) {
        this.owner = fetchWrapper;
        this.returnValue = r;
    }

    @Override
    public void run() {
        if ((Apptimize.callGuard == null || !Apptimize.callGuard.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, messages[1]))) {
            if (Apptimize.core == null) {
                SdkLog.logWarningForced(Apptimize.TAG, messages[0]);
            } else {
                this.returnValue.set(Apptimize.core.getUserAttributes());
            }
        }
    }

    // XORs each character with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key is chosen by position modulo 5. For example, index 7 gives 7 % 5 = 2, so key
            // 60 is used. Because XOR undoes itself, decoding an output again returns the input.
            switch (index % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
