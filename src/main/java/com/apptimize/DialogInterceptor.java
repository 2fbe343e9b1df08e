/*
 * Installs reflection-based hooks through Diagnostics on two PopupWindow methods and two Dialog
 * methods as soon as it is constructed, and each hook receives this interceptor. Method names and
 * log messages come from a table of strings decoded when the class loads. Each install step
 * returns early when Diagnostics reports hooks are not ready. A missing method is reported as
 * HOOK_FAILED and logged, and flushHooks runs after each attempted block. Listeners added later
 * are appended to a package-visible list.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DialogInterceptor
{
    /**
     * An ArrayList, so adding the same listener twice keeps both entries.
     */
    List<DialogListener> listeners = new ArrayList<DialogListener>();
    private SdkContext host;
    static final String TAG = DialogInterceptor.class.getSimpleName();
    private static final String[] strings;
    static
    {
        // Indexes 0, 2, 4 and 5 name reflected methods, and 1 and 3 are the failure log messages.
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    // Strings are stored XOR-encoded with a five-character key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * activityTracker is not stored; the popup hooks are installed before the dialog hooks, and
     * each group fails independently.
     */
    public DialogInterceptor(UiThreadRunner activityTracker, SdkContext host) {
        this.host = host;
        hookPopupWindow();
        hookDialog();

    }


    public void addListener(DialogListener listener) {
        listeners.add(listener);

    }

    private void hookPopupWindow() {
        // Returning here skips the finally block, so nothing is flushed when hooks are not ready.
        if(!Diagnostics.isHookReady()) {
            return;
        }

        // for PopupWindow
        try {
            // getDeclaredMethod only finds methods declared on PopupWindow itself, not inherited
            // ones.
            Method layoutMethod = PopupWindow.class.getDeclaredMethod(strings[5], WindowManager.LayoutParams.class);
            Diagnostics.addListenerIfAbsent(layoutMethod, new PopupLayoutHook(this));

            // If this lookup throws, the layout hook above is already added and the finally block
            // still runs.
            Method popupMethod = PopupWindow.class.getDeclaredMethod(strings[4]);
            Diagnostics.addListenerIfAbsent(popupMethod, new PopupWindowHook(this));

        } catch (NoSuchMethodException nsme) {
            host.getErrorReporter().report(EventType.HOOK_FAILED, nsme);
            SdkLog.logErrorThrowable(TAG, strings[3], nsme);
        }
        finally {
            Diagnostics.flushHooks();
        }

    }

    private void hookDialog() {
        if(!Diagnostics.isHookReady()) {
            return;
        }

        // for Dialog
        try {
            // Same pattern as the popup block: if the second lookup fails, only the primary hook
            // has been added.
            Method primaryMethod = Dialog.class.getDeclaredMethod(strings[0]);
            Diagnostics.addListenerIfAbsent(primaryMethod, new DialogPrimaryHook(this));

            Method secondaryMethod = Dialog.class.getDeclaredMethod(strings[2]);
            Diagnostics.addListenerIfAbsent(secondaryMethod, new DialogSecondaryHook(this));

        } catch (NoSuchMethodException nsme) {
            host.getErrorReporter().report(EventType.HOOK_FAILED, nsme);
            SdkLog.logErrorThrowable(TAG, strings[1], nsme);
        }
        finally {
            Diagnostics.flushHooks();
        }

    }



}
