/*
 * Makes dynamic proxies of listener interfaces through the JDK Proxy API, with each proxy's calls
 * going to a MethodInvocationHandler built on this host. onProxyInvoked counts one call in the
 * shared counter and then runs the callback.
 */
package com.apptimize;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds a proxy of a listener interface whose calls are counted and handed to a callback.
 */
class ProxyListenerHost {
    static final String TAG = ProxyListenerHost.class.getSimpleName();

    private final Runnable callback;
    final AtomicInteger invocations = new AtomicInteger();

    ProxyListenerHost(Runnable callback) {
        this.callback = callback;
    }

    <T> T createProxy(Class<T> listenerType) {
        // The proxy is defined in the listener type's own class loader and implements that type
        // alone; cast checks the result against it.
        return listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(),
                new Class<?>[]{listenerType}, new MethodInvocationHandler(this)));
    }

    void onProxyInvoked() {
        // The count rises before the callback runs, so the callback already sees its own call
        // counted.
        invocations.incrementAndGet();
        callback.run();
    }
}
