/*
 * Tests the activity lifecycle tracker and the UI-thread task runner under Robolectric's main
 * looper. Each test gets a fresh UiThreadRunner and an ActivityTracker on the real Application,
 * with one listener that appends "started", "resumed" or "background" to the shared events list.
 * The record tasks append their own name, so the list shows the order in which lifecycle callbacks
 * and queued work happened. Tests drive activities through ActivityController and idle the main
 * looper before asserting, so posted work has run by then.
 */
package com.apptimize;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** ActivityTracker's lifecycle fan-out on the real Application, and UiThreadRunner's UI-thread work. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {
    /**
     * Shared by the listener and every record task; the order of its entries is what the tests
     * assert.
     */
    private final List<String> events = new ArrayList<>();
    private UiThreadRunner ui;
    private ActivityTracker tracker;

    @Before
    public void setUp() {
        ui = new UiThreadRunner();
        tracker = new ActivityTracker(RuntimeEnvironment.getApplication(), ui);
        tracker.addListener(new AppLifecycleListener() {
            public void onBackgrounded() { events.add("background"); }
            public void onActivityStarted(Activity a) { events.add("started"); }
            public void onActivityResumed(Activity a) { events.add("resumed"); }
        });
    }

    @After
    public void tearDown() {
        // Settings.dirty is static and one test sets it to true; clearing it here keeps later
        // tests' checkUiThread calls from throwing.
        Settings.dirty = false;
    }

    /**
     * With checkRunning set, the task throws IllegalStateException before adding its name when it
     * is not inside a tracked run, so a name in the list also proves the task ran tracked.
     */
    private Task record(String name, boolean checkRunning) {
        return new Task() {
            public void run() {
                if (checkRunning) {
                    ui.checkRunning();
                }
                events.add(name);
            }
        };
    }

    @Test
    public void listenersHearStartResumeAndEachTripToTheBackground() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(asList("started", "resumed"), events);
        // Stopping the only visible activity gives exactly one "background"; a restart gives
        // started and resumed again, and destroy after the second stop adds nothing more.
        c.pause().stop();
        assertEquals(asList("started", "resumed", "background"), events);
        c.restart().resume().pause().stop().destroy();
        assertEquals(asList("started", "resumed", "background", "started", "resumed", "background"), events);
    }

    @Test
    public void switchingActivitiesAndRotatingStayInForeground() {
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        // The order is pause a, set up b, then stop a; neither this handover nor b's orientation
        // change may count as a trip to the background.
        a.pause();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        // the framework (API 28+) saves state after onStop
        a.stop().saveInstanceState(new Bundle());
        Configuration landscape = new Configuration(b.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        b.configurationChange(landscape);
        assertFalse(events.contains("background"));
        b.pause().stop();
        // Only stopping b, the last visible activity, produces the single background event.
        assertEquals(1, events.stream().filter("background"::equals).count());
    }

    @Test
    public void activityWorkWaitsForAResumedActivity() {
        // With no resumed activity the task is held: idling the looper does not run it, and it
        // runs only after an activity is set up.
        ui.runWithActivity(record("first", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("first"));
        // checkActivity accepts a resumed activity and throws IllegalStateException once that
        // activity is paused.
        ui.checkActivity(c.get());
        c.pause();
        assertThrows(IllegalStateException.class, () -> ui.checkActivity(c.get()));
        // Work queued while the only activity is paused waits until resume plus an idle pass.
        ui.runWithActivity(record("second", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("second"));
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("second"));
    }

    @Test
    public void viewAndDeferredTasksRunTrackedOnTheMainLooper() {
        View view = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView();
        // Setting up the activity already added started and resumed, so those entries are cleared
        // and only task names remain.
        events.clear();
        // runOnView runs at once, because "now" is present before any idle; postToView and
        // runLater only queue, and idling runs them in posting order.
        ui.runOnView(view, record("now", true));
        assertEquals(asList("now"), events);
        ui.postToView(view, record("posted", true));
        ui.runLater(record("later", true));
        assertEquals(asList("now"), events);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("now", "posted", "later"), events);
        // inside a tracked run, activity work runs inline
        ui.runTracked(new Task() {
            public void run() {
                ui.runWithActivity(record("inline", true));
                events.add("after");
            }
        });
        assertEquals(asList("now", "posted", "later", "inline", "after"), events);
    }

    @Test
    public void checksRejectWorkOutsideATrackedRun() throws Exception {
        // On the test's main thread checkUiThread passes while Settings.dirty is false, but
        // checkRunning throws because no tracked run is active.
        ui.checkUiThread();
        assertThrows(IllegalStateException.class, ui::checkRunning);
        // The task's RuntimeException does not leave runTracked, since the test goes on;
        // afterwards the tracked state has ended and checkRunning throws again.
        ui.runTracked(new Task() {
            public void run() {
                throw new RuntimeException("boom");
            }
        });
        assertThrows(IllegalStateException.class, ui::checkRunning);
        // With the static flag set, checkUiThread throws even on the UI thread, yet runTracked
        // still runs a checking task.
        Settings.dirty = true;
        assertThrows(IllegalStateException.class, ui::checkUiThread);
        ui.runTracked(record("checked", true));
        assertEquals(asList("checked"), events);
    }
}
