package com.apptimize;

import android.content.Context;
import android.text.format.DateUtils;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PairingManager
{
    final Context context;
    final String sdkKey;
    final String appKey;
    final String apiKey;

    final DataStore dataStore;

    private final boolean devicePairingEnabled;
    final AtomicBoolean pairingStarted = new AtomicBoolean(false);
    final AtomicBoolean pairingEnabled = new AtomicBoolean(false);

    private final AtomicReference<Future<?>> pendingCheck = new AtomicReference<>(null);

    final AtomicReference<String> pairingCode = new AtomicReference<>(null);

    private final AtomicReference<SyncController> stateListener = new AtomicReference<>(null);

    private static final String[] strings;
    static
    {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    // Strings are stored XOR-encoded with a five-character key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public PairingManager(final Context context,
                          final SdkContext apptimizeHost,
                          final String sdkKey,
                          final String apiKey,
                          final String appKey,
                          final DataStore dataStore,
                          final ApptimizeOptions options,
                          final Properties properties)
    {
        this.dataStore = dataStore;
        this.appKey = appKey;
        this.context = context;
        this.apiKey = apiKey;
        this.sdkKey = sdkKey;
        //check if pairing is enabled
        Boolean devicePairingFromProps = ConfigProperties.getDevicePairingEnabled(properties);
        this.devicePairingEnabled = devicePairingFromProps != null ? devicePairingFromProps.booleanValue() : options.isDevicePairingEnabled();
        if (devicePairingEnabled && (!DeviceAppInfo.isDebuggable(context, apptimizeHost) || !options.isDeveloperModeDisabled()))
        {
            if (ConfigProperties.isPairingEnabledOnStart(properties) ||
                DeviceAppInfo.isDebuggable(context, apptimizeHost) ||
                KeyValueStore.getInstance().getBoolean(context, PairingManager.strings[12], false) ||
                KeyValueStore.getInstance().getBoolean(context, PairingManager.strings[13], false))
            {
                this.pairingEnabled.set(true);
            }
            else
            {
                refreshPairingState();
            }
        }
    }

    public PairingManager(Context context, SdkContext apptimizeHost, String sdkKey, String apiKey, String appKey, DataStore dataStore, boolean isDeviceDebuggable, boolean devicePairingEnabled)
    {
        this.dataStore = dataStore;
        this.appKey = appKey;
        this.context = context;
        this.apiKey = apiKey;
        this.sdkKey = sdkKey;
        this.pairingEnabled.set(isDeviceDebuggable);
        this.devicePairingEnabled = devicePairingEnabled;
    }

    /**
     * Load device pairing code and check if we need to remain in pairing mode
     */
    private void refreshPairingState()
    {
        pairingCode.set(loadPairingCode(context));

        Future<?> lastFuture = pendingCheck.get();
        if (!pairingEnabled.get() && pairingCode.get() != null && appKey != null && (lastFuture == null || lastFuture.isDone()))
        {
            pendingCheck.set(TaskExecutors.background.submit(new PairingCheckTask(this)));
        }
    }

    /**
     * Is this pairing session active
     *
     * @return true if pairing is enabled or a pairing code is loaded
     */
    public boolean isPairingActive()
    {
        return pairingEnabled.get() || pairingCode.get() != null;
    }

    /**
     * Blocks until any pending check returns
     *
     * @return If pairing has succeeded
     */
    public boolean awaitPairingResult()
    {
        Future<?> future = pendingCheck.get();
        if (future != null)
        {
            try
            {
                //wait for future to finish, result is not important, we only care that the check completed
                future.get();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                SdkLog.logErrorThrowable(TAG, PairingManager.strings[8], e);
                return pairingEnabled.get();
            }
            catch (ExecutionException e)
            {
                SdkLog.logErrorThrowable(TAG, PairingManager.strings[7], e);
            }
		    //check if pairing was active at this time, ignoring any subsequent activity
		    pendingCheck.set(null);
		    if (pairingStarted.get())
		    {
			    pairingEnabled.set(true);
			    PairingManager.markPaired(context);
			    notifyStateListener();
		    }
		    else
		    {
			    SdkLog.logInfo(TAG, PairingManager.strings[9] + this.pairingCode.get());
		    }
        }


        return pairingEnabled.get();
    }

    /**
     * Does this device have pairing enabled in the setup
     *
     * @return true if device pairing is enabled
     */
    public boolean getDevicePairingEnabled()
    {
        return devicePairingEnabled;
    }

    /**
     * Marks that pairing is completed on this device
     *
     * @param context
     */
    public static void markPaired(Context context)
    {
        KeyValueStore.getInstance().putBoolean(context, PairingManager.strings[4], true);
        SdkLog.logDebug(TAG, PairingManager.strings[5]);
    }

    /**
     * register a pairing result callback
     *
     * @param callback The CustomerCallback to register
     */
    public void registerCallback(final CustomerCallback callback)
    {
        if (callback == null)
        {
            return;
        }

        if (devicePairingEnabled && !pairingEnabled.get())
        {
            final PairingPrompt prompt = new PairingPrompt(context);
            prompt.attach(callback);
            callback.setListener(new PairingListener(this, null));
        }
    }

    public void setStateListener(SyncController controller)
    {
        this.stateListener.set(controller);
    }

    final void notifyStateListener()
    {
        if (stateListener.get() != null)
        {
            stateListener.get().setRecording(pairingEnabled.get() && devicePairingEnabled);
        }
    }

    /**
     * Generates and stores a new pairing code
     *
     * @return The pairing code
     */
    public static String createPairingCode(Context context)
    {
        final Date now = new Date();
        final Date expires = new Date(now.getTime() + DateUtils.HOUR_IN_MILLIS);

        final SecureRandom random = new SecureRandom();

        final String pairingCode = String.format(PairingManager.strings[2], random.nextInt(Character.MAX_VALUE), random.nextInt(Character.MAX_VALUE));

        KeyValueStore.getInstance().putString(context, PairingManager.strings[0], pairingCode);
        KeyValueStore.getInstance().putDate(context, PairingManager.strings[1], expires);
        KeyValueStore.getInstance().putBoolean(context, PairingManager.strings[3], false);

        return pairingCode;
    }

    /**
     * Fetches a stored device pairing code
     *
     * @return The pairing code, or null if invalid or expired
     */
    public static String loadPairingCode(Context context)
    {
        final String pairingCode = KeyValueStore.getInstance().getString(context, PairingManager.strings[10], (String)null);
        final Date expiration = KeyValueStore.getInstance().getDate(context, PairingManager.strings[11], (Date)null);

        if (pairingCode == null || expiration == null || expiration.before(new Date()))
        {
            return null;
        }
        return pairingCode;
    }

    /**
     * Extends the duration for which the pairing code is valid
     *
     * @param context
     * @return The pairing code, or null if there is no valid pairing code
     */
    public static String extendPairingCode(Context context)
    {
        final String pairingCode = loadPairingCode(context);
        if (pairingCode == null)
        {
            return null;
        }

        final Date now = new Date();
        final Date newExpiration = new Date(now.getTime() + DateUtils.HOUR_IN_MILLIS);
        KeyValueStore.getInstance().putDate(context, PairingManager.strings[6], newExpiration);

        return pairingCode;
    }

    /**
     * Reloads the pairing code and restarts the pairing check
     */
    final void restartPairing()
    {
        refreshPairingState();
    }

    public static final String TAG = PairingManager.class.getSimpleName();
}
