// Stand-in for the hooking engine's callback type (see Diagnostics): its method is never called on a JVM.
package com.apptimize;

public abstract class MethodHook {
    // Called after the hooked method has returned result on target with args.
    public void afterCall(Object target, Object[] args, Object result) {
    }
}
