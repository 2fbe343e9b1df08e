/*
 * Runs after the hooked call and passes only the target to onWindowDismissed of every listener the
 * interceptor holds, in iteration order.
 */
package com.apptimize;

// Hook on the second Dialog method without arguments: the dialog is dismissed.
final class DialogSecondaryHook extends MethodHook {
    final DialogInterceptor interceptor;

    DialogSecondaryHook(DialogInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void afterCall(Object target, Object[] args, Object result) {
        for (DialogListener listener : this.interceptor.listeners) {
            listener.onWindowDismissed(target);
        }
    }
}
