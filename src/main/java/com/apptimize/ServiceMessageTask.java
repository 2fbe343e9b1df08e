/*
 * Runs one copied service message on the handler's looper, choosing the ServiceController action
 * by the message's what code: receive, send, refresh, start or stop the host, or mark shutdown and
 * disable the SDK. Any other code falls to Handler's default handling.
 */
package com.apptimize;

import android.os.Message;

class ServiceMessageTask extends Task {
    final Message msg;
    final ServiceHandler outer;

    ServiceMessageTask(ServiceHandler serviceHandler, Message message) {
        this.outer = serviceHandler;
        this.msg = message;
    }

    @Override
    public void run() {
        // Read once, so every branch of this run sees the same value even if the flag changes
        // meanwhile.
        boolean enabled = ServiceController.enabled;
        switch (this.msg.what) {
            case 1:
                this.outer.serviceController.receiveMessage(this.msg);
                if (!enabled) {
                    break;
                }
            case 2:
                this.outer.serviceController.sendMessage(this.msg);
                if (!enabled) {
                    break;
                }
            case 4:
                this.outer.serviceController.refresh();
                if (!enabled) {
                    break;
                }
            case 3:
                // With no host, the run ends here and nothing after this check executes.
                if (this.outer.serviceController.host == null) {
                    return;
                }
                // A non-zero arg1 starts the host.
                if (this.msg.arg1 != 0) {
                    this.outer.serviceController.host.start();
                    if (!enabled) {
                        break;
                    }
                }
                this.outer.serviceController.host.stop();
                if (!enabled) {
                    break;
                }
            case 5:
                this.outer.serviceController.shutdown = true;
                Apptimize.disable();
                if (!enabled) {
                    break;
                }
            default:
                this.outer.superHandleMessage(this.msg);
                break;
        }
    }
}
