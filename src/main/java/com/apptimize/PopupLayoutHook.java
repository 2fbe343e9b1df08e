/*
 * After the hooked PopupWindow call has returned, tells every listener of the interceptor that the
 * target popup was shown; the call's arguments and result are ignored.
 */
package com.apptimize;

// Hook on the PopupWindow method that takes the window's layout params: the popup is shown.
final class PopupLayoutHook extends MethodHook {
    final DialogInterceptor interceptor;

    PopupLayoutHook(DialogInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void afterCall(Object target, Object[] args, Object result) {
        for (DialogListener listener : this.interceptor.listeners) {
            listener.onWindowShown(target);
        }
    }
}
