/*
 * Assigns the current user to one of the BucketState groups and answers queries about that
 * assignment. assignUser first reloads any stored state from a file. It then decides the state
 * either from that stored value or by hashing the user's UUID against each bucket's fraction. The
 * query methods only read the resulting static state, which is process-wide, starts as UNSET and
 * stays UNSET until assignUser runs at least once.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class ExperimentBucketing {

    private static final String[] STRINGS;

    private final static String logTag;
    private static BucketState currentState;
    private static BucketState persistedState;

    /**
     * Starts from DISABLED, so an invalid user id leaves the user disabled; that early return also
     * skips the debug log at the end.
     */
    public static void assignUser(Context context, String userId, BucketingOptions options) {
        boolean b = Apptimize.flowFlag;
        currentState = BucketState.DISABLED;

        loadPersistedState(context);

        UUID userUUID;
        try {
            userUUID = UUID.fromString(userId);
        } catch (Exception e) {
            // Do nothing. Just make sure we don't throw exception.
            return;
        }

        // Each step ends the assignment unless the flow flag is set, which lets later steps run too
        assigned:
        {
            // When bucketing is skipped, the precedence is stored state, then ENABLED if the
            // options allow it, else DISABLED; no hashing is done.
            if (options.skipBucketing()) {
                if (persistedState != BucketState.UNSET) {
                    currentState = persistedState;
                    if (!b) {
                        break assigned;
                    }
                }
                if (options.isEnabled()) {
                    currentState = BucketState.ENABLED;
                    if (!b) {
                        break assigned;
                    }
                }
                currentState = BucketState.DISABLED;
                if (!b) {
                    break assigned;
                }
            }
            if (persistedState != BucketState.UNSET) {
                currentState = persistedState;
                if (!b) {
                    break assigned;
                }
            }
            if (options.isEnabled()) {
                // Not being in the ENABLED fraction gives EXCLUDED and ends assignment even with
                // the flow flag set. Being in it but not in SECONDARY leaves ENABLED.
                currentState = (isInBucket(userUUID, BucketState.ENABLED) ? BucketState.ENABLED : BucketState.EXCLUDED);
                if (currentState != BucketState.ENABLED) {
                    // If not in the ENABLED bucket, no need to check the SECONDARY bucket.
                    break assigned;
                }
                if (!isInBucket(userUUID, BucketState.SECONDARY)) {
                    break assigned;
                }
                currentState = BucketState.SECONDARY;
                if (!b) {
                    break assigned;
                }
            }
            // Reached when the options do not enable, or with the flow flag set, so a user can
            // land in PRIMARY or SECONDARY without being enabled.
            if (isInBucket(userUUID, BucketState.PRIMARY)) {
                currentState = BucketState.PRIMARY;
                if (!b) {
                    break assigned;
                }
            }
            if (isInBucket(userUUID, BucketState.SECONDARY)) {
                currentState = BucketState.SECONDARY;
            }
        }

        SdkLog.logDebugLocal(logTag, STRINGS[0] + currentState.getValue());
    }

    public static int getStateValue() {
        return currentState.getValue();
    }

    public static boolean isEnabled() {
        return currentState == BucketState.ENABLED || currentState == BucketState.SECONDARY;
    }

    public static boolean isPrimaryState() {
        return currentState == BucketState.PRIMARY;
    }

    public static boolean isSecondaryState() {
        return currentState == BucketState.SECONDARY;
    }

    /**
     * Returns true outright when the stored state already names this bucket. Otherwise it takes
     * the low 28 bits of the UUID's least significant half, scales them to 0..1 by dividing by
     * 0xFFFFFFF, and tests the result against the bucket's fraction. Example: low bits 0x8000000
     * give 134217728 / 268435455, about 0.5000000019, which is not below a fraction of 0.5.
     */
    private static boolean isInBucket(UUID userId, BucketState bucket) {

        if (persistedState == bucket) {
            return true;
        } else {
            long userBucket = userId.getLeastSignificantBits() & 0xFFFFFFFL;
            final double vmax = 0xFFFFFFFL;
            double fractionInBucket = userBucket / vmax;
            return fractionInBucket < bucket.getFraction();
        }
    }

    /**
     * Resets the stored state to UNSET before reading, so a null token, an unparsable token or a
     * value matching no BucketState leaves it UNSET.
     */
    private static void loadPersistedState(Context ctx) {
        boolean b = Apptimize.flowFlag;
        persistedState = BucketState.UNSET;
        long persistedStateValue = persistedState.getValue();

        String saved = Utils.readFirstToken(new File(STRINGS[1], STRINGS[2]));
        if (saved != null) {
            try {
                persistedStateValue = Long.parseLong(saved);
            } catch (Exception e) {
                SdkLog.logDebugLocalThrowable(logTag, STRINGS[4] + saved, e);
            }
        }
        // Without the flow flag, the first constant whose value equals the parsed number is taken.
        for (BucketState state : BucketState.values()) {
            if (state.getValue() == persistedStateValue) {
                persistedState = state;
                if (!b) {
                    break;
                }
            }
            if (b) {
                break;
            }
        }
        // Logged only when a token was read, even if it failed to parse.
        if (saved != null) {
            SdkLog.logDebugLocal(logTag, STRINGS[3] + persistedState.getValue());
        }
    }


    static {
        String[] encodedStrings = {"", "", "", "", ""};
        String[] decodedStrings = new String[encodedStrings.length];
        for (int index = 0; index < encodedStrings.length; index++) {
            char[] chars = encodedStrings[index].toCharArray();
            int charIndex = 0;
            // XOR each character with a repeating five-value key
            while (charIndex < chars.length) {
                int key;
                switch (charIndex % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 26;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 91;
                        break;
                    default:
                        key = 34;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            }
            decodedStrings[index] = new String(chars).intern();
        }
        STRINGS = decodedStrings;
        logTag = ExperimentBucketing.class.getSimpleName();
        currentState = BucketState.UNSET;
        persistedState = BucketState.UNSET;
    }
}
