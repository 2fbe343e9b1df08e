/*
 * Runs SDK tasks on the main thread and routes activity callbacks to the resumed activity.
 * runTracked records the running thread and a running flag, which dispatchToActivity and the check
 * methods read. Callbacks wait in ActivityCallbackQueue and are drained by dispatchActivity on the
 * activity's UI thread. A drain is started each time onResume or a new callback calls
 * refreshActivity. runTracked and dispatchActivity synchronize on the runner, so their state
 * changes do not interleave.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public class UiThreadRunner {
    private final ActivityCallbackQueue activityLifecycle;
    private final TaskDispatcher dispatcher;
    /**
     * Thread of the innermost tracked run or dispatch pass, or null outside one.
     */
    Thread runningThread;
    private boolean running;
    /**
     * Set only for the length of a dispatchActivity pass.
     */
    private Activity currentActivity;
    static final String tag;
    private static final String[] logMessages;
    
    public UiThreadRunner() {

        this.activityLifecycle = new ActivityCallbackQueue(this, null);
        this.dispatcher = new TaskDispatcher(DispatcherKind.DEFAULT);

        this.runningThread = null;
        this.running = false;
        this.currentActivity = null;

    }

    public void onResume(final Activity activity) {
        // The queue learns of the activity first, so refreshActivity then finds it and drains its
        // pending callbacks.
        this.activityLifecycle.onResumed(activity);
        this.refreshActivity();
    }

    public void onPause(final Activity activity) {
        this.activityLifecycle.onPaused(activity);
    }

    public void runOnView(final View view, final Task task) {
        // On the main thread the task runs at once and the method returns, unless
        // ComponentBuilder.fallThrough is set, in which case it is also posted.
        if (DeviceAppInfo.isMainThread()) {
            this.runTracked(task);
            if (!ComponentBuilder.fallThrough) {
                return;
            }
        }
        // Off the main thread the task waits in the view's message queue, wrapped so it still runs
        // tracked.
        view.post(this.wrapForUiThread(task));
    }

    public void postToView(final View view, final Task task) {
        view.post(this.wrapForUiThread(task));
    }

    private Task wrapForUiThread(final Task task) {
        return new TrackedTask(this, task);
    }

    public synchronized void runTracked(final Task task) {
        // The previous thread and flag are saved and restored in finally, so a nested run leaves
        // the outer run's state intact even when the task throws.
        final Thread previousThread = this.runningThread;
        this.runningThread = Thread.currentThread();
        final boolean wasRunning = this.running;
        this.running = true;
        try {
            SafeRunner.run(UiThreadRunner.tag, task);
        }
        finally {
            this.runningThread = previousThread;
            this.running = wasRunning;
        }
    }

    public void runLater(final Task task) {
        // The DeferredTask goes to the main looper through the dispatcher and is never run inline.
        this.enqueue(new DeferredTask(this, task));
    }

    public void runWithActivity(final Task task) {
        dispatchToActivity(new RunnableActivityCallback(this, task));
    }

    public void dispatchToActivity(final ActivityCallback activityCallback) {
        // Inside a tracked run on this same thread, the callback runs at once with the queue's
        // current activity. When a callback monitor is set, its start and end calls bracket the
        // run.
        if (this.running && this.runningThread == Thread.currentThread()) {
            // already inside a tracked run on this thread: invoke directly
            try {
                if (Session.callbackMonitor != null) {
                    Session.callbackMonitor.onCallbackStart(activityCallback);
                }
                activityCallback.runOnActivity(this.activityLifecycle.getActivity());
            }
            finally {
                if (Session.callbackMonitor != null) {
                    Session.callbackMonitor.onCallbackEnd();
                }
            }
            if (!ComponentBuilder.fallThrough) {
                return;
            }
        }
        // Otherwise the callback waits in the queue, and refreshActivity tries to deliver it now.
        this.activityLifecycle.enqueue(activityCallback);
        this.refreshActivity();
    }

    private void refreshActivity() {
        final Activity activity = this.activityLifecycle.getActivity();
        // With no activity the callback stays queued until a later onResume calls refreshActivity.
        if (activity == null) {
            SdkLog.logWarning(UiThreadRunner.tag, UiThreadRunner.logMessages[5]);
            return;
        }
        // runOnUiThread runs the pass at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new DispatchActivityRunnable(this, activity));
    }

    synchronized void dispatchActivity(final Activity activity) {
        // Read once, so a change to the flag during this pass does not alter how it loops.
        final boolean fallThrough = ComponentBuilder.fallThrough;
        // Drops a pass that was posted for an activity that is no longer the queue's current one.
        if (this.activityLifecycle.getActivity() != activity) {
            SdkLog.logDebug(UiThreadRunner.tag, UiThreadRunner.logMessages[0]);
            return;
        }
        final Thread previousThread = this.runningThread;
        this.runningThread = Thread.currentThread();
        final boolean wasRunning = this.running;
        this.running = true;
        final Activity previousActivity = this.currentActivity;
        this.currentActivity = activity;
        try {
            ActivityCallback activityCallback = this.activityLifecycle.poll(activity);
            // Callbacks for this activity run one by one until poll returns null; with fallThrough
            // set the loop ends after the first one.
            do {
                if (activityCallback == null) {
                    return;
                }
                SafeRunner.run(UiThreadRunner.tag, new ActivityCallbackTask(this, activityCallback, activity));
                activityCallback = this.activityLifecycle.poll(activity);
            } while (!fallThrough);
        }
        finally {
            this.runningThread = previousThread;
            this.running = wasRunning;
            this.currentActivity = previousActivity;
        }
    }

    public void enqueue(final Task task) {
        this.dispatcher.dispatch(task);
    }

    public void checkUiThread() {
        // Enforced only while Settings.dirty is set. In that state, a call from any thread other
        // than the one in a tracked run throws. This includes every call made outside a run, when
        // runningThread is null.
        if (Settings.dirty && this.runningThread != Thread.currentThread()) {
            SdkLog.logErrorForced(UiThreadRunner.tag, UiThreadRunner.logMessages[6]);
            throw new IllegalStateException(UiThreadRunner.logMessages[7]);
        }
    }

    public void checkActivity(final Activity activity) {
        if (this.activityLifecycle.getActivity() != activity) {
            SdkLog.logErrorForced(UiThreadRunner.tag, UiThreadRunner.logMessages[4]);
            throw new IllegalStateException(UiThreadRunner.logMessages[3]);
        }
    }

    public void checkRunning() {
        this.checkUiThread();
        // The thread check comes first, so off-thread calls fail before the running flag is read.
        if (!this.running) {
            SdkLog.logErrorForced(UiThreadRunner.tag, UiThreadRunner.logMessages[2]);
            throw new IllegalStateException(UiThreadRunner.logMessages[1]);
        }
    }

    static {
        // The message table is built once here, each entry passed through decode.
        final String[] encoded = {"", "", "", "", "", "", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        logMessages = decoded;
        tag = UiThreadRunner.class.getSimpleName();
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The XOR key cycles through five values by character position.
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned, so equal messages share one String instance.
        return new String(chars).intern();
    }
}
