/*
 * Drives the launcher screen end to end under Robolectric. Two songs are written into a temporary
 * folder and installed before the activity is built, and the activity is created from the launch
 * intent the manifest resolves to. The screen is then checked only through its view tree: helpers
 * collect every visible text, or find the first visible TextView with a given text and climb to
 * its clickable ancestor to tap it. After each tap, settle() lets background loads post their
 * results. The single test runs in order: it checks the tabs, plays a song, taps the mini player
 * and then opens the drawer, because each step needs the state the previous step left.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.musicutil.AudioController;
import audio.effect.music.equalizer.musicplayer.R;
import mediastore.MediaStoreSetup;
import mediastore.TestSongs;

/**
 * The start as the app makes it: the manifest's launcher shows the songs of the device in its
 * tabs, a tap on a song plays it and the mini player shows it, and the drawer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

    /**
     * A fresh directory is created before the test and deleted after it, so the written songs
     * never outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startShowsTheLibraryPlaysASongAndOpensTheDrawer() throws Exception {
        File root = folder.newFolder("Music");
        // The texts checked below (Alpha, Beta, First, Jazz) all come from these arguments or from
        // the subfolder names.
        TestSongs.write(new File(root, "Rock/a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestSongs.write(new File(root, "Jazz/b.wav"), 4000, "Beta", "Bob", "Second", "Jazz");
        // The songs must be installed before the activity is built, because the activity starts
        // loading the library during setup.
        MediaStoreSetup.install(root);

        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The assertion fails if the manifest's launcher entry names any other activity.
        assertEquals(LocalActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // window and decor view exist.
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class, intent).setup().get();
        settle();
        // The trailing underscore only avoids a clash with root, the music folder.
        View root_ = activity.getWindow().getDecorView();
        assertTrue(texts(root_).contains("Alpha"));
        assertTrue(texts(root_).contains("Beta"));

        // select() taps and then settles, so the assertion sees the tab's content after it has
        // loaded.
        select(root_, "Albums");
        assertTrue(texts(root_).contains("First"));
        select(root_, "Folders");
        assertTrue(texts(root_).contains("Jazz"));

        select(root_, "Songs");
        select(root_, "Alpha");
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals("Alpha", AudioController.getInstance().getCurrentMusic().getTitle());
        // The search is limited to the banner so it reads the mini player's title and not the
        // "Alpha" row in the song list.
        TextView miniTitle = activity.findViewById(R.id.main_fragment_banner).findViewById(R.id.item_main_control_title);
        assertEquals("Alpha", miniTitle.getText().toString());
        // A tap on the mini player opens the play screen once, with the way back to this screen.
        shadowOf(activity).clearNextStartedActivities();
        // The title is climbed up to its nearest clickable ancestor, the view that actually
        // handles the tap.
        View page = miniTitle;
        while (!page.isClickable()) {
            page = (View) page.getParent();
        }
        page.performClick();
        // getNextStartedActivity removes the intent it returns, so a null on the second call shows
        // that exactly one activity was started after the clear.
        assertEquals("backToMain", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.openDrawer();
        // The drawer slides in as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give about 960 ms of main-looper time for the drawer to finish
        // opening.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root_.draw(canvas);
        }
        assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
    }

    /**
     * Each of the 20 rounds sleeps 50 ms of real time so background threads can work, then runs
     * 500 ms of main-looper time so their posted results are applied: about 1 s of real time and
     * 10 s of looper time in all.
     */
    private static void settle() throws InterruptedException {
        // The library loads on background threads; their results come back through the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * The tap goes to the first visible view showing the text, or to the nearest clickable
     * ancestor of that view, and is followed by a settle.
     */
    private static void select(View root, String tab) throws InterruptedException {
        View view = find(root, tab);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * The search is depth first in child order and returns the first match. A view that is not
     * VISIBLE is skipped together with its whole subtree, so pages of hidden tabs never match.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list holds each visible TextView's text once per view, so contains() checks for an exact
     * whole text.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
