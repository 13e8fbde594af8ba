/*
 * Builds a temporary library of three ten-second songs, starts the player on the whole list at its
 * first song, and checks the widget both ways: its title follows the player, and its buttons,
 * queue rows and row-tap broadcast change what plays. After every action settle gives the player
 * and the main looper time to run before anything is read, and each test ends by stopping the
 * player.
 */
package com.prisario.music.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import audio.effect.music.equalizer.musicplayer.R;

import app.data.MusicManager;
import app.musicutil.AudioController;
import app.musicutil.TestPlayer;

import com.prisario.music.service.WidgetMusicService;

import java.io.File;
import java.time.Duration;

/**
 * The home-screen widget: it shows the playing song, its buttons and queue rows control the
 * player.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAppWidgetTest {

    /**
     * Gives each test a new folder for its song files, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;
    private Context context;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestPlayer.song(new File(root, "a.wav"), 10000, "Alpha");
        TestPlayer.song(new File(root, "b.wav"), 10000, "Beta");
        TestPlayer.song(new File(root, "c.wav"), 10000, "Gamma");
        controller = TestPlayer.start(root);
        // Queues list -1 starting at index 0, so Alpha is the current song when a widget is first
        // created.
        controller.setMusicListAt(MusicManager.getInstance().getMusicList(-1), 0);
        TestPlayer.settle();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the player lets the next test start its own on a new folder.
        TestPlayer.stop();
    }

    /**
     * Lets the player and the widget's delayed redraw run.
     */
    private void settle() throws Exception {
        TestPlayer.settle();
        // Without this window the title read next could still be the previous song's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void showsThePlayingSongAndItsButtonsControlPlayback() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The created widget starts out showing the current song.
        int id = widgets.createWidget(BaseAppWidget.class, R.layout.widget_music);
        assertEquals("Alpha", title(widgets.getViewFor(id)));

        widgets.getViewFor(id).findViewById(R.id.widget_next).performClick();
        settle();
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertEquals("Beta", title(widgets.getViewFor(id)));

        // The first tap pauses, so the player was playing after set-up; the second tap resumes it.
        widgets.getViewFor(id).findViewById(R.id.widget_play_pause).performClick();
        settle();
        assertFalse(controller.isPlaying());
        widgets.getViewFor(id).findViewById(R.id.widget_play_pause).performClick();
        settle();
        assertTrue(controller.isPlaying());

        widgets.getViewFor(id).findViewById(R.id.widget_previous).performClick();
        settle();
        assertEquals("Alpha", title(widgets.getViewFor(id)));
    }

    @Test
    public void theQueueRowsListTheSongsAndATapPlaysTheRow() throws Exception {
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetMusicService.class)
                .onGetViewFactory(new Intent(context, WidgetMusicService.class));
        rows.onCreate();
        assertEquals(3, rows.getCount());
        // Index 2 is the third row; its position label is one-based, so it reads 3.
        RemoteViews row = rows.getViewAt(2);
        View rowView = row.apply(context, new FrameLayout(context));
        assertEquals("Gamma", ((TextView) rowView.findViewById(R.id.music_item_title)).getText().toString());
        assertEquals("3", ((TextView) rowView.findViewById(R.id.music_item_position)).getText().toString());

        // What the row's tap sends: its fill-in on the list's template.
        context.sendBroadcast(new Intent("music_action_change_music2").setClass(context, BaseAppWidget.class)
                .putExtra("music_action_data", 2));
        // The broadcast carries index 2 of the queue, so after settling the third song, Gamma,
        // plays.
        settle();
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());
    }

    /**
     * Reads the title of whichever widget view is passed, so callers fetch a fresh view after each
     * action.
     */
    private static String title(View widget) {
        return ((TextView) widget.findViewById(R.id.widget_music_title)).getText().toString();
    }
}
