/*
 * Checks the screen base class through SampleScreen and two subclasses declared here. It covers
 * the root view, the background load and its thread, theme changes, the finish that onInit can ask
 * for, and the task queue around onResume. SampleScreen records what happened in setUpRoot, loaded
 * and loadThread, which the tests read. Slow holds its load on a static latch so the screen can be
 * destroyed first, and Refusing returns true from onInit.
 */
package com.prisario.music.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import audio.effect.music.equalizer.musicplayer.R;

import app.constant.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import task.queue.TaskQueue;

/**
 * Each test builds its own screen with Robolectric.buildActivity and drives the lifecycle through
 * the returned controller wherever the order matters.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void screenGetsItsLayoutViewSetUpBackgroundLoadAndTheme() throws Exception {
        // The dark theme is set before the screen exists, so the screen is created with the white
        // label colour.
        ThemeManager.getInstance().setTheme(Themes.dark());
        ActivityController<SampleScreen> controller = Robolectric.buildActivity(SampleScreen.class).setup();
        SampleScreen screen = controller.get();
        TextView label = screen.findViewById(R.id.bottom_menu_label);

        // setUpRoot must be the very view placed under the content frame, and it must already
        // contain the bottom menu list.
        assertSame(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0), screen.setUpRoot);
        assertTrue(screen.setUpRoot.findViewById(R.id.bottom_menu_recycler) != null);
        Themes.idleUntil(() -> !screen.loaded.isEmpty());
        // The screen's own load comes first; the library's first scan then reloads it (refreshData).
        assertEquals("songs loaded", screen.loaded.get(0));
        // The load ran on a thread other than the one named main.
        assertNotEquals("main", screen.loadThread);
        assertEquals(0xFFFFFFFF, label.getCurrentTextColor());

        // The live screen hears of the new theme through the player's listeners.
        ThemeManager.getInstance().setTheme(Themes.light());
        // Changing the theme recolours the label at once, without idling.
        assertEquals(0xDE000000, label.getCurrentTextColor());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLoadEndingAfterTheScreenIsGoneIsDropped() throws Exception {
        // The latch is static because Robolectric, not the test, constructs the screen.
        Slow.release = new CountDownLatch(1);
        ActivityController<Slow> controller = Robolectric.buildActivity(Slow.class).setup();
        SampleScreen screen = controller.get();
        // The screen is destroyed while its load is still blocked, and only then released.
        controller.pause().stop().destroy();
        Slow.release.countDown();
        // loadThread being set shows the load did run; 200 ms more lets any result delivery run,
        // and loaded must still be empty.
        Themes.idleUntil(() -> screen.loadThread != null);
        Themes.idleFor(200);
        assertTrue(screen.loaded.isEmpty());
    }

    @Test
    public void trueFromOnInitFinishesTheScreenBeforeAnyViewIsBuilt() {
        SampleScreen screen = Robolectric.buildActivity(Refusing.class).setup().get();
        assertTrue(screen.isFinishing());
        // No view was built: setUpRoot is still null.
        assertEquals(null, screen.setUpRoot);
    }

    @Test
    public void tasksAddedBeforeResumeRunOnResumeAndLaterOnesAtOnce() {
        // Created only, not started or resumed, so added tasks wait in the queue.
        ActivityController<SampleScreen> controller = Robolectric.buildActivity(SampleScreen.class).create();
        SampleScreen screen = controller.get();
        List<String> ran = new ArrayList<>();
        screen.addTask(task("a", ran, "first"), true);
        // Same tag a: the second task replaces the first, and neither runs before resume.
        screen.addTask(task("a", ran, "replaced"), true);
        assertTrue(ran.isEmpty());
        controller.start().resume();
        assertEquals(List.of("replaced"), ran);
        // After resume a new task runs inside the addTask call, before it returns.
        screen.addTask(task("b", ran, "now"), true);
        assertEquals(List.of("replaced", "now"), ran);
    }

    private static TaskQueue.Task task(String tag, List<String> ran, String name) {
        return new TaskQueue.Task(tag) {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    public static class Slow extends SampleScreen {
        static CountDownLatch release;

        @Override
        protected Object loadData(Object param) {
            // Blocks the load thread until the test counts the latch down; an interrupt is
            // rethrown unchecked.
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.loadData(param);
        }
    }

    public static class Refusing extends SampleScreen {
        @Override
        protected boolean onInit(Bundle savedInstanceState) {
            // Runs the base setup, then returns true whatever it did, asking the base class to
            // finish the screen.
            super.onInit(savedInstanceState);
            return true;
        }
    }
}
