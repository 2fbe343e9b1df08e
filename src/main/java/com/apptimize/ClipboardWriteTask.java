/*
 * Task that runs the clipboard writer held by the given thread object.
 */
package com.apptimize;

final class ClipboardWriteTask extends Task {
    final ClipboardWriteThread thread;

    ClipboardWriteTask(ClipboardWriteThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.writeClipboardRunnable.run();
    }
}
