/*
 * Applies the variant whose id a VariantTask carries, through the shared core's variant manager.
 * Unless the call guard skips the call at VERBOSE level, a null core leads to a forced warning and
 * an early return. Otherwise applyVariant receives the id.
 */
package com.apptimize;

class VariantApplyTask extends Task {
    final VariantTask variantTask;
    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        messages = decoded;
    }

    VariantApplyTask(VariantTask variantTask) {
        this.variantTask = variantTask;
    }

    @Override
    public void run() {
        if ((Apptimize.callGuard == null || !Apptimize.callGuard.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, messages[1]))) {
            if (Apptimize.core == null) {
                SdkLog.logWarningForced(Apptimize.TAG, messages[0]);
                return;
            } else {
                Apptimize.core.getVariantManager().applyVariant(this.variantTask.variantId);
            }
        }
    }

    // XORs each character with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // For example, index 4 gives 4 % 5 = 4, so key 102 is used, and index 5 wraps back to
            // key 112.
            switch (index % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
