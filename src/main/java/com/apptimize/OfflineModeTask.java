/*
 * Applies the offline flag carried by a SetOfflineTask to the SDK's shared static state. Unless
 * the call guard skips the call at VERBOSE level, run does three things in order. It logs a forced
 * info message chosen by the flag. It then passes the flag to the network controller when one
 * exists, or records it in Apptimize.offline when none does. Finally, when core and its sync
 * controller are both present, it sets the sync controller's opted-out state to the same flag.
 */
package com.apptimize;

class OfflineModeTask extends Task {
    final SetOfflineTask setOfflineTask;
    private static final String[] messages;

    static {
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        messages = decoded;
    }

    OfflineModeTask(SetOfflineTask setOfflineTask) {
        this.setOfflineTask = setOfflineTask;
    }

    @Override
    public void run() {
        boolean DEBUG = Apptimize.DEBUG;
        if ((Apptimize.callGuard == null || !Apptimize.callGuard.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, messages[1]))) {
            // A true flag logs messages[2]. A false flag logs messages[0].
            if (this.setOfflineTask.offline) {
                SdkLog.logInfoForced(Apptimize.TAG, messages[2]);
                if (DEBUG) {
                    SdkLog.logInfoForced(Apptimize.TAG, messages[0]);
                }
            } else {
                SdkLog.logInfoForced(Apptimize.TAG, messages[0]);
            }
            // With no network controller, the flag is kept only in the static Apptimize.offline
            // field.
            if (Apptimize.networkController != null) {
                Apptimize.networkController.setOffline(this.setOfflineTask.offline);
                if (DEBUG) {
                    Apptimize.offline = this.setOfflineTask.offline;
                }
            } else {
                Apptimize.offline = this.setOfflineTask.offline;
            }
            // The opted-out state follows the offline flag: true opts out and false opts back in.
            // This step is skipped without any message if core or its sync controller is null.
            if (Apptimize.core != null) {
                SyncController syncController = Apptimize.core.getSyncController();
                if (syncController != null) {
                    syncController.setOptedOut(this.setOfflineTask.offline);
                }
            }
        }
    }

    // XORs each character with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // Position modulo 5 picks the key. For example, index 3 gives 3 % 5 = 3, so key 64 is
            // used, and index 8 wraps to the same key.
            switch (index % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
