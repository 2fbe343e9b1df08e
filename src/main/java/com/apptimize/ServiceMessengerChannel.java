/*
 * Handles messages on two paths. The Messenger wraps a ServiceHandler on the main looper, so
 * messages arriving through it are handled there. handleMessage hands a copy of each message to a
 * single-thread executor that runs MessageDispatchTask with the shared MessageHandler. Answers go
 * back through the asking process's replyTo Messenger.
 */
package com.apptimize;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The channel of the process that hosts the SDK service: it owns the service's Messenger and
 * processes the messages it receives on a worker thread.
 */
class ServiceMessengerChannel implements MessengerChannel {

    static final String TAG = ServiceMessengerChannel.class.getSimpleName();

    final ServiceController controller;

    final Context context;

    final SdkHost host;

    private final Messenger messenger;

    private final MessageHandler messageHandler;

    /**
     * A single thread, so dispatch tasks run one at a time in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    ServiceMessengerChannel(ServiceController controller, Context context, SdkHost host) {
        this.controller = controller;
        this.context = context;
        this.host = host;
        this.messenger = new Messenger(new ServiceHandler(controller, Looper.getMainLooper()));
        this.messageHandler = new MessageHandler(controller);
    }

    @Override
    public Messenger getMessenger() {
        return this.messenger;
    }

    @Override
    public void handleMessage(Message message) {
        // A copy is queued because the caller may recycle the original before the worker runs.
        this.worker.execute(new MessageDispatchTask(this.messageHandler, Message.obtain(message)));
    }

    /** Sends the message back to the process that asked, through its reply Messenger. */
    @Override
    public void sendMessage(Message message) {
        // Without a reply Messenger there is no way back, so the message is dropped after a
        // warning.
        if (message.replyTo == null) {
            SdkLog.logWarning(TAG, "Message has no reply Messenger");
            return;
        }
        try {
            // Sends a copy so the original stays with the caller; a RemoteException is logged, not
            // rethrown.
            message.replyTo.send(Message.obtain(message));
        } catch (RemoteException e) {
            SdkLog.logErrorThrowable(TAG, "Could not send message", e);
        }
    }

    @Override
    public void logTiming(String name, long millis) {
        SdkLog.logDebug(TAG, name + ": " + millis + " ms");
    }
}
