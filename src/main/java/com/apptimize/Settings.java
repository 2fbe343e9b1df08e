/*
 * Holds the SDK's process-wide state as public static fields, which other classes read and write
 * directly; Logger, for example, checks enabled before every record. A static initializer runs
 * once, at class load, and forces most flags and identifiers back to their defaults when
 * SettingsGuard.isLocked() is true. loadPublicKey builds publicKey from an X.509-encoded spec and
 * logs any failure instead of throwing.
 */
package com.apptimize;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Settings {
    /**
     * Decoded once, when the class loads, with this class's own key; loadPublicKey picks entries
     * by index.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    public static final String simpleName = Settings.class.getSimpleName();

    public static boolean ready = false;
    /**
     * Logger reads this on every call, and nothing is recorded while it is false.
     */
    public static boolean enabled = false;
    public static boolean debugMode = false;
    public static boolean sdkDisabled = false;
    public static long startTime = 0;
    public static boolean logged = false;
    public static boolean paused = false;
    public static boolean started = false;
    public static boolean active = true;
    public static boolean fetching = false;
    public static int retryCount = 0;
    public static boolean stopped = false;
    public static boolean hasKey = false;
    public static boolean dirty = false;
    public static boolean sending = false;
    public static boolean initialized = false;
    public static boolean hidden = false;
    public static boolean tracking = false;
    public static String userId = null;
    public static String appKey = null;
    public static String deviceId = null;
    public static boolean verbose = false;
    public static boolean loaded = false;

    /**
     * Stays null until loadPublicKey succeeds, and is left unchanged when either caught exception
     * occurs.
     */
    public static PublicKey publicKey = null;

    static {
        // When the guard holds, these settings are forced back to their defaults
        if (SettingsGuard.isLocked()) {
            // The guard is checked only once, at class initialization, so later changes to it do
            // not reset anything; debugMode, sdkDisabled, startTime, active, fetching, retryCount
            // and stopped keep their initial values either way.
            ready = false;
            enabled = false;
            logged = false;
            paused = false;
            started = false;
            hasKey = false;
            dirty = false;
            sending = false;
            initialized = false;
            hidden = false;
            tracking = false;
            userId = null;
            appKey = null;
            deviceId = null;
            verbose = false;
            loaded = false;
        }
    }

    public static void loadPublicKey() {
        try {
            SdkLog.logInfo(simpleName, strings[1]);
            // getInstance throws NoSuchAlgorithmException when no provider supports the named
            // algorithm, and generatePublic throws InvalidKeySpecException for an encoding it
            // cannot parse; both are caught below.
            publicKey = KeyFactory.getInstance(strings[3]).generatePublic(
                new X509EncodedKeySpec(new byte[]{}));
        } catch (InvalidKeySpecException e) {
            SdkLog.logErrorThrowable(simpleName, strings[0], e);
        } catch (NoSuchAlgorithmException e) {
            SdkLog.logErrorThrowable(simpleName, strings[2], e);
        }
    }

    // Strings are stored XOR-masked with a five-character repeating key
    private static String decode(String encoded) {
        // Same scheme as Logger.decode but with a different five-value key, so each class's table
        // must be masked with its own key.
        char[] result = encoded.toCharArray();
        for (int j = 0; j < result.length; ++j) {
            int c = result[j];
            switch (j%5){
                case 0: c = c ^ 0x52; break;
                case 1: c = c ^ 0x64; break;
                case 2: c = c ^ 0x79; break;
                case 3: c = c ^ 0x25; break;
                default: c = c ^ 0x65; break;
            }
            result[j] = (char)c;
        }
        return new String(result).intern();
    }
}
