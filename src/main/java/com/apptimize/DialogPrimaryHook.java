/*
 * After the hooked call returns, each listener registered on the interceptor gets the target; the
 * arguments and the result are ignored.
 */
package com.apptimize;

// Hook on the first Dialog method without arguments: the dialog is shown.
final class DialogPrimaryHook extends MethodHook {
    final DialogInterceptor interceptor;

    DialogPrimaryHook(DialogInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void afterCall(Object target, Object[] args, Object result) {
        for (DialogListener listener : this.interceptor.listeners) {
            listener.onWindowShown(target);
        }
    }
}
