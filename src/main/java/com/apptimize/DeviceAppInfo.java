/*
 * Collects device, app and process facts for the SDK and keeps a few of them as persisted or
 * cached values. Text such as store keys, log messages, reflection targets and JSON keys all comes
 * from the static strings table filled once in the static initializer, so every method depends on
 * that initializer having run. Results that do not change while the process lives (first run,
 * version change, debuggable, CPU ABI) sit in nullable static fields and are computed on first
 * request. Package lookups all go through getPackageInfoWithFlags, and callers treat its
 * RuntimeException like NameNotFoundException, falling back to a default value.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "unchecked"})
public class DeviceAppInfo {
    // Simple class name, passed as the tag to every SdkLog call here.
    public static final String logTag;
    // Handler on the main Looper, or null when no main Looper existed at class load;
    // postOnMainThread then uses the background executor.
    private static final Handler mainHandler;
    // Characters that must all appear in a certificate's subject name
    private static final Set<String> requiredSubjectChars;
    // Table read by index everywhere below; the index alone fixes a string's role (store key,
    // message, reflection name, JSON key or ABI pattern).
    private static final String[] strings;
    // Cached result of getCpuAbi; null until its first call.
    private static String cpuAbi;
    // Cached result of hasDebugCertificate; read and written only inside the synchronized
    // isDebuggable.
    private static Boolean debuggable;
    // Null until updateVersionState runs, which sets this and versionChanged together.
    private static Boolean firstRun;
    private static Boolean versionChanged;

    static {
        // Encoded string table, decoded with a repeating five-value XOR key
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        String[] decoded = new String[53];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The XOR value cycles with the character's position, so it repeats every five
                // characters; position 7 gives 7 % 5 = 2 and uses 27.
                switch (position % 5) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 107;
                        break;
                    default:
                        key = 77;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }

        strings = decoded;
        logTag = DeviceAppInfo.class.getSimpleName();
        versionChanged = firstRun = null;
        // Three entries of the table; hasDebugCertificate needs every one of them in a
        // certificate's subject name.
        requiredSubjectChars = new HashSet<>(Arrays.asList(strings[51], strings[50], strings[52]));
        Handler handler;
        if (Looper.getMainLooper() != null) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            handler = null;
        }

        mainHandler = handler;
        debuggable = null;
        cpuAbi = null;
    }

    // Looks up the persisted id in KeyValueStore. Only when nothing is stored does it run
    // PrefsGuidProvider through KeyValueStore.execute, handing it the AtomicReference. The method
    // returns whatever the reference holds afterwards, so it returns null if the provider leaves
    // it unset. The source argument is not used.
    public static String getStoredId(Context context, SdkContext source) {
        Context appContext = context.getApplicationContext();
        AtomicReference reference = new AtomicReference<>(null);
        reference.set(KeyValueStore.getInstance().getString(appContext, strings[49], (String) null));
        if (reference.get() == null) {
            KeyValueStore.getInstance().execute(appContext, new PrefsGuidProvider(reference));
        }

        return (String) reference.get();
    }

    // The first call to either this or isVersionChanged runs updateVersionState, which fills both
    // flags, so later calls only read the cache.
    public static boolean isFirstRun(Context context, SdkContext source) {
        if (firstRun == null) {
            updateVersionState(context, source);
        }

        return firstRun;
    }

    public static boolean isVersionChanged(Context context, SdkContext source) {
        if (versionChanged == null) {
            updateVersionState(context, source);
        }

        return versionChanged;
    }

    // Both flags are set to false before the package lookup. A failed lookup then leaves them
    // false rather than null, and the Boolean unboxing in the two accessors cannot throw. Only the
    // success path can turn them true.
    private static void updateVersionState(Context context, SdkContext source) {
        firstRun = false;
        versionChanged = false;

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfoWithFlags(context, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.logErrorThrowable(logTag, strings[6], e);
            return;
        }

        // The version name and code joined by a space, for example name "2.1" and code 45 give
        // "2.1 45"; a change to either part counts as a version change.
        String currentVersion = packageInfo.versionName + " " + packageInfo.versionCode;
        String storedVersion = KeyValueStore.getInstance().getString(context, strings[7], (String) null);

        // With nothing stored both flags end true. With a stored value that differs, only
        // versionChanged is true. An equal stored value returns early and both stay false.
        firstRun = storedVersion == null;
        if (storedVersion != null && currentVersion.equals(storedVersion)) {
            return;
        }

        versionChanged = true;
        KeyValueStore.getInstance().putString(context, strings[5], currentVersion);
    }

    public static String getStoredKey(Context context) {
        return KeyValueStore.getInstance().getString(context, strings[2], (String) null);
    }

    // Does not write directly; a StringValueWriter holding the value runs through
    // KeyValueStore.execute.
    public static void storeKey(Context context, String value) {
        KeyValueStore.getInstance().execute(context, new StringValueWriter(value));
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    // Reports foreground only when an Activity can be found and its window currently has focus; no
    // Activity means false.
    public static boolean isAppInForeground(Context context) {
        Activity activity = findActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    // Tries three sources in order: the context itself, the base context of a ContextWrapper, and
    // then, only if Diagnostics.isHookReady(), the activity records read by reflection. Returns
    // null when none of them gives an Activity.
    public static Activity findActivity(Context context) {
        boolean altFlow = Apptimize.altControlFlow;
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }

        if (Diagnostics.isHookReady()) {
            // Look up the first non-paused activity record through reflection
            try {
                Class activityThreadClass = Class.forName(strings[24]);
                // Invokes a static method with no arguments to get the object whose private map
                // field holds the activity records.
                Object activityThread = activityThreadClass.getMethod(strings[34]).invoke(null);
                Field activitiesField = activityThreadClass.getDeclaredField(strings[28]);
                activitiesField.setAccessible(true);
                Object activities = activitiesField.get(activityThread);
                if (activities == null) {
                    return null;
                }

                Iterator iterator = ((Map) activities).values().iterator();
                // The first record whose boolean field reads false yields its activity. When the
                // altControlFlow flag is set, only the first record is checked.
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }

                    Object record = iterator.next();
                    Class recordClass = record.getClass();
                    Field pausedField = recordClass.getDeclaredField(strings[31]);
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(strings[29]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(record);
                    }
                } while (!altFlow);
                return null;
            } catch (ClassNotFoundException e) {
                SdkLog.logErrorLocalThrowable(logTag, strings[26], e);
            } catch (IllegalAccessException e) {
                SdkLog.logErrorLocalThrowable(logTag, strings[32], e);
                return null;
            } catch (InvocationTargetException e) {
                SdkLog.logErrorLocalThrowable(logTag, strings[33], e);
                return null;
            } catch (NoSuchFieldException e) {
                SdkLog.logErrorLocalThrowable(logTag, strings[27], e);
                return null;
            } catch (NoSuchMethodException e) {
                SdkLog.logErrorLocalThrowable(logTag, strings[25], e);
                return null;
            } catch (ClassCastException e) {
                SdkLog.logErrorLocalThrowable(logTag, strings[30], e);
                return null;
            } catch (NullPointerException e) {
                SdkLog.logErrorLocalThrowable(logTag, strings[35], e);
                return null;
            } catch (Exception e) {
                SdkLog.logErrorLocalThrowable(logTag, strings[23], e);
                return null;
            } finally {
                // Runs on every exit from the reflective lookup, whether it returns or fails.
                Diagnostics.flushHooks();
            }
        }

        return null;
    }

    // Synchronized so that concurrent first calls compute the certificate check once and agree on
    // the cached value.
    public static synchronized boolean isDebuggable(Context context, SdkContext source) {
        if (debuggable == null) {
            debuggable = hasDebugCertificate(context, source);
        }

        return debuggable;
    }

    // A debuggable flag on the application is enough. Otherwise each signing signature is parsed
    // as an X.509 certificate. A certificate counts when its subject name, split into single
    // characters, contains every entry of requiredSubjectChars. A failed package lookup or
    // certificate factory gives false, and a certificate that fails to parse is logged and
    // skipped.
    private static boolean hasDebugCertificate(Context context, SdkContext source) {
        boolean altFlow = Apptimize.altControlFlow;
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfoWithFlags(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.logWarningForcedThrowable(logTag, strings[21], e);
            return false;
        }

        CertificateFactory factory;
        try {
            factory = CertificateFactory.getInstance(strings[20]);
        } catch (CertificateException e) {
            SdkLog.logWarningForcedThrowable(logTag, strings[19], e);
            return false;
        }

        Signature[] signatures = packageInfo.signatures;
        int index = 0;
        while (index < signatures.length) {
            try {
                X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signatures[index].toByteArray()));
                // split("") turns the name into one-character strings, so the test is about which
                // characters occur and ignores their order and repetition.
                if (new HashSet<>(Arrays.asList(certificate.getSubjectX500Principal().getName().split(""))).containsAll(requiredSubjectChars)) {
                    return true;
                }

                // A non-matching certificate is dispatched as a SIGNING_CERTIFICATE event only
                // when the package is debuggable and an SdkContext was given.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && source != null) {
                    source.getEventDispatcher().dispatch(EventType.SIGNING_CERTIFICATE, new CertificateEvent(certificate));
                }
            } catch (CertificateException e) {
                SdkLog.logWarningThrowable(logTag, strings[22], e);
            }

            index++;
            if (altFlow) {
                return false;
            }
        }

        return false;
    }

    // Falls back to the model plus the first six characters of id, for example "Pixel 7" and
    // "abcdef1234" give "Pixel 7 abcdef". In that case id must have at least six characters, or
    // substring throws.
    public static String getDeviceName(ApptimizeOptions options, String id) {
        return options.getDeviceName() != null ? options.getDeviceName() : Build.MODEL + " " + id.substring(0, 6);
    }

    // Builds five entries: two fixed table values, the OS release, the caller's flag and the app
    // version name from getAppVersionName.
    public static JSONObject buildDeviceInfo(Context context, boolean flag) throws JSONException {
        JSONObject info = new JSONObject();
        info.put(strings[47], strings[42]);
        info.put(strings[44], strings[45]);
        info.put(strings[41], Build.VERSION.RELEASE);
        info.put(strings[46], flag);
        info.put(strings[43], getAppVersionName(context));
        return info;
    }

    // Before Lollipop the single Build.CPU_ABI is used; later releases take the first, preferred
    // entry of SUPPORTED_ABIS. The result is cached in cpuAbi.
    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
            if (!Apptimize.altControlFlow) {
                return cpuAbi;
            }
        }

        cpuAbi = Build.SUPPORTED_ABIS[0];
        return cpuAbi;
    }

    // Counts as ARM only when the ABI starts with one table prefix, is not the one excluded table
    // value, and does not also match isX86Cpu.
    public static boolean isArmCpu() {
        String abi = getCpuAbi();
        if (!abi.startsWith(strings[18])) {
            return false;
        }
        if (abi.equals(strings[17])) {
            return false;
        }
        return !isX86Cpu();
    }

    public static boolean isX86Cpu() {
        String abi = getCpuAbi();
        return abi.equals(strings[40]) || abi.startsWith(strings[39]);
    }

    public static boolean isArm64Cpu() {
        return getCpuAbi().endsWith(strings[11]);
    }

    public static boolean isMips64Cpu() {
        return getCpuAbi().equals(strings[36]);
    }

    // On the main thread the runnable runs inline. From any other thread it runs on a new
    // ClipboardWriteThread, and join blocks the caller until the write finishes.
    public static void dispatchClipData(Context context, ClipData data, String label) {
        Runnable runnable = new ClipDataRunnable(context, data, label);
        if (isMainThread()) {
            runnable.run();
            if (!Apptimize.altControlFlow) {
                return;
            }
        }

        Thread thread = new ClipboardWriteThread(runnable, label);
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e) {
            SdkLog.logInfoForced(logTag, strings[15] + label + strings[16]);
            // Restores the interrupt status that the caught InterruptedException cleared, so code
            // further up still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    // Compares the process name declared for the application with the running process's name.
    // getCurrentProcessName returns "" when it cannot tell, which makes this false, and so does a
    // failed package lookup.
    public static boolean isMainProcess(Context context) {
        try {
            String processName = getPackageInfoWithFlags(context, 0).applicationInfo.processName;
            return processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.logErrorForced(logTag, strings[0]);
            return false;
        }
    }

    // True as soon as any declared activity runs in a process other than the application's. If the
    // package has no activities, the null array throws a NullPointerException that lands in the
    // catch, and a failed lookup also reports true.
    public static boolean hasActivityInOtherProcess(Context context) {
        boolean altFlow = Apptimize.altControlFlow;
        try {
            PackageInfo packageInfo = getPackageInfoWithFlags(context, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            int count = activities.length;
            int index = 0;
            do {
                if (index >= count) {
                    return false;
                }

                if (!activities[index].processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }

                index++;
            } while (!altFlow);
            return false;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.logErrorForced(logTag, strings[1]);
            return true;
        }
    }

    // Finds the running process whose pid equals this process's pid. A null process list or no
    // match is logged and gives "".
    public static String getCurrentProcessName(Context context) {
        boolean altFlow = Apptimize.altControlFlow;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(strings[12]);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            SdkLog.logWarningForced(logTag, strings[14]);
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }

            if (altFlow) {
                break;
            }
        }

        SdkLog.logWarningForced(logTag, strings[13]);
        return "";
    }

    // Returns the process name of the first declared service whose name equals serviceName
    // exactly. A missing service list or no match returns "" after a warning, and a failed lookup
    // returns "" after an error.
    public static String getServiceProcessName(Context context, String serviceName) {
        boolean altFlow = Apptimize.altControlFlow;

        try {
            PackageInfo packageInfo = getPackageInfoWithFlags(context, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                ServiceInfo[] services = packageInfo.services;
                int count = services.length;
                int index = 0;
                while (index < count) {
                    ServiceInfo service = services[index];
                    if (service.name != null && service.name.equals(serviceName)) {
                        return service.processName;
                    }

                    index++;
                    if (altFlow) {
                        break;
                    }
                }
            }

            SdkLog.logWarningForced(logTag, strings[10] + serviceName + strings[9]);
            return "";
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.logErrorForced(logTag, strings[8]);
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return getPackageInfoWithFlags(context, 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.logErrorThrowable(logTag, strings[3], e);
            // Fallback value from the table, returned whenever the package lookup fails.
            return strings[4];
        }
    }

    // Upper-cases only a lowercase first letter of the manufacturer, for example "samsung" and
    // "SM-G991B" give "Samsung SM-G991B". An empty manufacturer would make charAt(0) throw.
    public static String getDeviceDescription() {
        String manufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    // Wraps the task in a TaskRunnable. It goes to the main Looper when a main handler exists,
    // otherwise to TaskExecutors.background.
    public static void postOnMainThread(Task task) {
        TaskRunnable runnable = new TaskRunnable(task);
        if (mainHandler != null) {
            mainHandler.post(runnable);
            if (!Apptimize.altControlFlow) {
                return;
            }
        }

        TaskExecutors.background.submit(runnable);
    }

    public static File getStorageDir(Context context) {
        // Disk writes are allowed for this thread only during the mkdirs call, and the finally
        // restores the previous StrictMode policy even if creation throws. The return value of
        // mkdirs is ignored, so the File comes back whether or not the directory exists.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        File dir;
        try {
            dir = new File(context.getExternalFilesDir(null), strings[48]);
            dir.mkdirs();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        return dir;
    }

    public static void tagThreadForTraffic() {
        boolean altFlow = Apptimize.altControlFlow;
        // The thread id is truncated to int. Negative values from -256 to -1 fall in the range
        // TrafficStats reserves for system tags.
        int tag = (int) Thread.currentThread().getId();

        // Move the tag out of the range -256..-1
        do {
            if (tag < -256 || tag > -1) {
                break;
            }

            // Steps of 100 until the tag leaves the range, for example -250 becomes -150, then
            // -50, then 50.
            tag += 100;
        } while (!altFlow);

        TrafficStats.setThreadStatsTag(tag);
    }

    // A separator is added only while more values follow, so ["a","b","c"] with "," gives "a,b,c"
    // and an empty collection gives "".
    public static String joinStrings(Collection<String> values, String separator) {
        boolean altFlow = Apptimize.altControlFlow;
        StringBuilder builder = new StringBuilder();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            builder.append((String) iterator.next());
            if (!iterator.hasNext()) {
                continue;
            }

            builder.append(separator);
            if (altFlow) {
                break;
            }
        }

        return builder.toString();
    }

    public static Date toDate(Long time) {
        // The Long is passed unchanged to SafeDate.
        return new SafeDate(time);
    }

    // While Settings.retryCount is positive, each call decrements it, and the call that brings it
    // to zero throws a RuntimeException instead of querying. For example, with a count of 2 the
    // first call proceeds and the second throws; a count of zero or less never throws. All callers
    // here catch RuntimeException for this.
    public static PackageInfo getPackageInfoWithFlags(Context context, int flags) throws PackageManager.NameNotFoundException {
        if (Settings.retryCount > 0) {
            if (--Settings.retryCount == 0) {
                SdkLog.logDebugLocal(logTag, strings[38]);
                throw new RuntimeException(strings[37]);
            }
        }

        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }
}
