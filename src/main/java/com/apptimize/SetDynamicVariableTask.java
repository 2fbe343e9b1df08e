/*
 * Copies one dynamic variable and its value, both taken from the outer DynamicVariableSetter, into
 * the shared Apptimize.dynamicVariables collection, unless the call guard asks to skip the call at
 * VERBOSE level. The guard message is decoded once, when the class loads.
 */
package com.apptimize;

class SetDynamicVariableTask extends Task {
    final DynamicVariableSetter outer;
    private static final String logTag;

    SetDynamicVariableTask(DynamicVariableSetter outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if ((Apptimize.callGuard == null || !Apptimize.callGuard.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, logTag))) {
            Apptimize.dynamicVariables.put(this.outer.dynVar, this.outer.value);
        }
    }

    static {
        // Decoded a single time at class load, then reused as the message for every guard check
        // this class makes.
        logTag = decode("");
    }

    // XORs each character with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // For example, index 6 gives 6 % 5 = 1, so key 98 is used. Running decode on its own
            // output gives back the original characters.
            switch (index % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
