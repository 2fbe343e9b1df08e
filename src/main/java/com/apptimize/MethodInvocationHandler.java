/*
 * Proxy handler for a ProxyListenerHost: every call made on the proxy arrives at invoke, which
 * compares the method name with two entries of methodNames. A match notifies the owner through
 * onProxyInvoked. Any other call, or a match while the static controlFlag is set, is logged as an
 * error naming the method. Every path returns null.
 */
package com.apptimize;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class MethodInvocationHandler implements InvocationHandler {
    final ProxyListenerHost owner;

    MethodInvocationHandler(ProxyListenerHost owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            // Only names are compared, so any overload with a matching name takes this branch
            // whatever its parameters.
            if (method.getName().equals(MethodInvocationHandler.methodNames[3]) || method.getName().equals(MethodInvocationHandler.methodNames[1])) {
                owner.onProxyInvoked();
                if (!Apptimize.controlFlag) {
                    // A null result suits void methods; for a primitive return type,
                    // java.lang.reflect.Proxy raises NullPointerException instead.
                    return null;
                }
            }
            // The logged text is methodNames[0] followed by the called method's name.
            SdkLog.logErrorForced(ProxyListenerHost.TAG, MethodInvocationHandler.methodNames[0] + method.getName());
        } catch (Exception ex) {
            SdkLog.logErrorForcedThrowable(ProxyListenerHost.TAG, MethodInvocationHandler.methodNames[2], ex);
        }
        return null;
    }

    /**
     * Filled once at class load. Entries 1 and 3 are the method names handled in invoke, 0 is the
     * log prefix and 2 the exception message.
     */
    private static final String[] methodNames = new String[4];
    // Decode the XOR-obfuscated strings.
    static {
        char[] chars = "".toCharArray();
        int k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? '#' : (k % 5 == 1 ? 'o' : (k % 5 == 2 ? ';' : (k % 5 == 3 ? 't' : '?'))));
            k++;
        }
        methodNames[0] = new String(chars).intern();
        chars = "".toCharArray();
        k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? '#' : (k % 5 == 1 ? 'o' : (k % 5 == 2 ? ';' : (k % 5 == 3 ? 't' : '?'))));
            k++;
        }
        methodNames[1] = new String(chars).intern();
        chars = "".toCharArray();
        k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? '#' : (k % 5 == 1 ? 'o' : (k % 5 == 2 ? ';' : (k % 5 == 3 ? 't' : '?'))));
            k++;
        }
        methodNames[2] = new String(chars).intern();
        chars = "".toCharArray();
        k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? '#' : (k % 5 == 1 ? 'o' : (k % 5 == 2 ? ';' : (k % 5 == 3 ? 't' : '?'))));
            k++;
        }
        methodNames[3] = new String(chars).intern();
    }
}
