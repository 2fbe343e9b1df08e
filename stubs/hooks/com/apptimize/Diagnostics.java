// Stand-in for runtime method hooking, which cannot run on a JVM: no hook is ever installed or fired.
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class Diagnostics {
    // The hooking engine is never ready here; tests may set it to reach the hook-failure paths.
    static boolean hookReady = false;
    private static final Map<Method, MethodHook> pendingHooks = new HashMap<>();

    private Diagnostics() {
    }

    public static boolean isHookReady() {
        return hookReady;
    }

    public static synchronized void addListenerIfAbsent(Method method, MethodHook hook) {
        if (!pendingHooks.containsKey(method)) {
            pendingHooks.put(method, hook);
        }
    }

    // Would install the pending hooks; without a hooking engine they are dropped.
    public static synchronized void flushHooks() {
        pendingHooks.clear();
    }

    // No hooked call can be in progress without a hooking engine.
    public static boolean hasActiveCalls() {
        return false;
    }

    // Developer mode is reported by the hooking engine; without one it is off.
    public static boolean isDeveloperModeEnabled() {
        return false;
    }
}
