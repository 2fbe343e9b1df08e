/*
 * Tests ServiceController's message and lock paths with an SdkHost that appends each call's name
 * to calls, so every assertion compares the order of host calls. Messages sent through the
 * ServiceMessengerChannel's Messenger are handled only when the main looper is idled. runLocked
 * runs its task before initialize() but reports PROCESS_LOCK_FAILED after a failed initialize.
 * PidFileLock and MessageHandler are used directly, the latter through MessageDispatchTask and
 * through process() with a checksum.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service controller, Messenger, message tasks, process lock. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProcessTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * reportError records only the event type's name, so an error appears in calls beside the
     * commands, as PROCESS_LOCK_FAILED does.
     */
    private final SdkHost host = new SdkHost() {
        @Override public void reportError(EventType type, Throwable cause) { calls.add(type.name()); }
        @Override public void start() { calls.add("start"); }
        @Override public void stop() { calls.add("stop"); }
        @Override public void refresh() { calls.add("refresh"); }
    };

    @Test
    public void serviceMessengerRunsTheHostCommands() throws Exception {
        ServiceController controller = new ServiceController(host);
        android.os.Messenger messenger = new ServiceMessengerChannel(controller, app, host).getMessenger();
        // As the asserted list shows, what 3 with arg1 1 starts the host, arg1 0 stops it, and
        // what 4 refreshes it.
        messenger.send(Message.obtain(null, 3, 1, 0));
        messenger.send(Message.obtain(null, 3, 0, 0));
        messenger.send(Message.obtain(null, 4));
        // The Messenger delivers through a main-looper Handler, so none of the three messages runs
        // before this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start", "stop", "refresh"), calls);
    }

    @Test
    public void runLockedUsesTheLockOfTheSetupState() {
        ServiceController controller = new ServiceController(host);
        // Before initialize(), runLocked runs the task straight away; this is the first "task" in
        // the asserted list.
        controller.runLocked(new Task() {
            @Override public void run() { calls.add("task"); }
        });
        try { // blank system service name: no ActivityManager, so the process check throws
            controller.initialize(app);
            fail();
        } catch (NullPointerException expected) {
        }
        // After the failed initialize this task never runs; only the lock failure is reported to
        // the host.
        controller.runLocked(new Task() {
            @Override public void run() { calls.add("task"); }
        });
        // blank file name: the pid file is the files directory itself, so the lock always fails
        assertEquals(List.of("task", "PROCESS_LOCK_FAILED"), calls);
    }

    @Test
    public void pidFileLockWritesPid() throws Exception {
        File file = new File(app.getFilesDir(), "lock");
        PidFileLock lock = new PidFileLock(file);
        lock.lock();
        // The lock file holds the calling process's id as decimal text.
        assertEquals(String.valueOf(android.os.Process.myPid()),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        lock.release();
        lock.release(); // not held: only logs
    }

    @Test
    public void messagesQueueEventsOrCompareChecksums() {
        List<String> events = new ArrayList<>();
        // queueEvent is overridden to record category, name and time, so dispatch can be checked
        // without a real event queue.
        ServiceController controller = new ServiceController(host) {
            @Override public void queueEvent(String category, String name, long time, Object[] args) {
                events.add(category + "/" + name + "/" + time);
            }
        };
        MessageHandler handler = new MessageHandler(controller);
        Bundle data = new Bundle();
        data.putString(MessageHandler.CATEGORY, "ui");
        data.putString(MessageHandler.NAME, "tap");
        data.putLong(MessageHandler.TIME, 7);
        Message message = Message.obtain(null, 1);
        message.setData(data);
        // A message without a CHECKSUM entry is queued as an event with the bundle's category,
        // name and time.
        new MessageDispatchTask(handler, message).run();
        assertEquals(List.of("ui/tap/7"), events);

        // Settings.ready is static and shared by other tests, so its old value is restored in
        // finally.
        boolean ready = Settings.ready;
        Settings.ready = true;
        try {
            // The first process() call carries the checksum of "tap" computed by MessageHandler
            // itself, and the second carries 1.
            data.putLong(MessageHandler.CHECKSUM, MessageHandler.checksum("tap"));
            handler.process(message);
            data.putLong(MessageHandler.CHECKSUM, 1);
            handler.process(message);
        } finally {
            Settings.ready = ready;
        }
        String log = LogSink.lines.toList().toString();
        // Equal first and last positions mean the mismatch line appears exactly once, and the next
        // assertion shows that it does appear.
        assertEquals(log.indexOf("Checksum mismatch for tap"), log.lastIndexOf("Checksum mismatch for tap"));
        assertTrue(log.contains("Checksum mismatch for tap"));
    }
}
