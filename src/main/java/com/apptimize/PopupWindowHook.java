/*
 * After the hooked PopupWindow call has returned, tells every listener of the interceptor that the
 * target popup was dismissed; the call's arguments and result are ignored.
 */
package com.apptimize;

// Hook on the PopupWindow method without arguments: the popup is dismissed.
final class PopupWindowHook extends MethodHook {
    final DialogInterceptor interceptor;

    PopupWindowHook(DialogInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void afterCall(Object target, Object[] args, Object result) {
        for (DialogListener listener : this.interceptor.listeners) {
            listener.onWindowDismissed(target);
        }
    }
}
