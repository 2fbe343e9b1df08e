/*
 * Keeps at most one Watchdog thread running; it is started from the constructor and on activity
 * start, and stopped on background. An atomic reference decides which start or stop wins. The
 * static helpers build a ThreadDump from the stacks of every live thread. They split threads into
 * those whose id is in a given set or whose stack has a Watchdog frame, and all the others. Each
 * group is ordered by the thread comparator and rendered as name, state and frames.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class WatchdogController implements ActivityListener {
    /**
     * Holds the running watchdog or null. Only compareAndSet and getAndSet touch it, so racing
     * starts and stops cannot leave two threads running.
     */
    private AtomicReference<Watchdog> watchdogRef = new AtomicReference<>(null);

    public WatchdogController(SdkContext context, WatchdogConfig watchdogConfig) {

        SdkLog.logDebugLocal(TAG, strings[0]);

        this.sharedServices = context;

        if (watchdogConfig == null) {
            startWatchdog();
            if (!Apptimize.D) {
                return;
            }
        }
        watchdogConfig.attach(this);
        if (watchdogConfig.isEnabled()) {
            startWatchdog();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startWatchdog();
    }

    @Override
    public void onBackground() {
        stopWatchdog();
    }

    static SdkContext sharedServices;

    private void startWatchdog() {
        // A new Watchdog with argument 5000 is built on each call but started only if none is
        // running. An instance that loses the race is dropped unstarted.
        Watchdog watchdog = new Watchdog(this, 5000, null);
        if (watchdogRef.compareAndSet(null, watchdog)) {
            SdkLog.logDebugLocal(TAG, strings[2]);
            watchdog.setName(strings[3]);
            watchdog.start();
        }
    }

    private void stopWatchdog() {
        // The slot is cleared before shutdown, so a start arriving meanwhile can install a fresh
        // watchdog. interrupt wakes the old thread if it is sleeping or waiting.
        Watchdog watchdog = watchdogRef.getAndSet(null);
        if (watchdog != null) {
            SdkLog.logDebugLocal(TAG, strings[1]);
            watchdog.shutdown();
            watchdog.interrupt();
        }
    }

    static final String TAG = WatchdogController.class.getSimpleName();

    private static Comparator<Thread> threadOrder = new ThreadComparator();

    private static final String watchdogClassName = Watchdog.class.getName();

    static ThreadDump captureThreadDump(Set<Long> dependencyThreadIds) {
        boolean debug = Apptimize.D;
        // A null main looper leaves mainThread null, and then no thread is treated as the main
        // one.
        Thread mainThread = Looper.getMainLooper() != null ? Looper.getMainLooper().getThread() : null;

        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();

        // Make sure the main thread is included.
        if (mainThread != null && !threads.containsKey(mainThread)) {
            // Adds the main thread's own stack when getAllStackTraces left it out.
            threads.put(mainThread, mainThread.getStackTrace());
        }

        // The shared comparator gives a stable order in both maps. Threads it ranks as equal would
        // collapse into one entry.
        Map<Thread, String> dependencyThreadDumps = new TreeMap<>(threadOrder);
        Map<Thread, String> otherThreadDumps = new TreeMap<>(threadOrder);

        // Reused for each thread as an out-parameter: formatStackTrace resets it, then sets it
        // when a frame belongs to Watchdog.
        AtomicBoolean isWatchdogThread = new AtomicBoolean();

        for (Map.Entry<Thread, StackTraceElement[]> threadDumpEntry : threads.entrySet()) {
            // Threads without a stack trace are skipped.
            if (threadDumpEntry.getValue() != null && threadDumpEntry.getValue().length > 0) {
                String trace = formatStackTrace(threadDumpEntry.getValue(), isWatchdogThread);

                // A thread joins the dependency group when its id is in the given set or its stack
                // runs Watchdog code.
                if (dependencyThreadIds.contains(threadDumpEntry.getKey().getId()) || isWatchdogThread.get()) {
                    dependencyThreadDumps.put(threadDumpEntry.getKey(), trace);
                    if (debug) {
                        otherThreadDumps.put(threadDumpEntry.getKey(), trace);
                    }
                } else {
                    otherThreadDumps.put(threadDumpEntry.getKey(), trace);
                }
            }

            if (debug) {
                break;
            }
        }

        return new ThreadDump(
                formatThreads(dependencyThreadDumps, mainThread),
                dependencyThreadDumps.size(),
                formatThreads(otherThreadDumps, mainThread),
                otherThreadDumps.size());
    }

    private static String formatThreads(Map<Thread, String> threadDumps, Thread mainThread) {
        boolean debug = Apptimize.D;

        StringBuilder builder = new StringBuilder();

        for (Map.Entry<Thread, String> threadDump : threadDumps.entrySet()) {
            if (threadDump.getValue() != null && threadDump.getValue().length() > 0) {
                if (threadDump.getKey() == mainThread) {
                    builder.append("");
                }

                // Thread description: name and state
                builder.append(describeThread(threadDump.getKey()));

                builder.append("");

                // Thread dump
                builder.append(threadDump.getValue());

                builder.append("");
            }

            if (debug) {
                break;
            }
        }

        return builder.toString();
    }

    private static String describeThread(Thread thread) {
        // For example, a thread named main in RUNNABLE state gives "main RUNNABLE".
        return thread.getName() + ' ' + thread.getState();
    }

    private static String formatStackTrace(StackTraceElement[] stack, AtomicBoolean isWatchdogThread) {
        boolean debug = Apptimize.D;

        // Reset first so that an empty stack reports false rather than a value left over from the
        // previous thread.
        isWatchdogThread.set(false);

        if (stack == null || stack.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (StackTraceElement stackTraceElement : stack) {
            if (builder.length() > 0) {
                builder.append(strings[4]);
            }

            // Compares against the exact Watchdog class name, so frames from its nested or
            // anonymous classes do not count.
            if (stackTraceElement.getClassName().equals(watchdogClassName)) {
                isWatchdogThread.set(true);
            }

            builder.append(stackTraceElement.toString());

            if (debug) {
                break;
            }
        }
        return builder.toString();
    }

    private static final String[] strings = new String[]{
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // XORs each character with a key picked by index modulo 5, then interns the result.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
