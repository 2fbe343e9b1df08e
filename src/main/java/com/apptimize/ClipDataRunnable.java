/*
 * Runnable that copies its clip data to the system clipboard of the given context.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

// Puts the clip on the clipboard.
final class ClipDataRunnable implements Runnable {
    final Context context;
    final ClipData data;

    ClipDataRunnable(Context context, ClipData data, String label) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        // The clipboard service is looked up when the task runs, not when it is built.
        ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(this.data);
    }
}
