/*
 * Runs the drive-mode screen under Robolectric against a player started on two generated
 * four-second songs, Alpha and Beta, in a temporary Music folder. Each test starts the player in
 * setUp and stops it in tearDown, so every test gets a fresh controller. The button test queues
 * the songs before it builds the screen, then checks each click twice: once on the player and once
 * on the button's selected state. The warning test sets the flag and follows the intents started
 * from the reminder screen.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicPreferences;
import app.data.MusicManager;
import app.musicutil.AudioController;
import app.musicutil.TestPlayer;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.List;

/**
 * Drive mode through its buttons: play/pause, next, previous and the favourite toggle, with the
 * warning screen first while it has not been confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDriveModeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestPlayer.song(new File(root, "a.wav"), 4000, "Alpha");
        TestPlayer.song(new File(root, "b.wav"), 4000, "Beta");
        // Kept in a field so the tests can check playback directly, apart from what the screen
        // shows.
        controller = TestPlayer.start(root);
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    @Test
    public void buttonsPlayPauseSkipAndToggleFavourite() throws Exception {
        // Queues every song from index 0 so Alpha is current; the screen is built only after
        // settle, so it opens on a playing Alpha and the play button starts selected.
        controller.setMusicListAt(MusicManager.getInstance().getMusicList(-1), 0);
        TestPlayer.settle();
        MusicPreferences.getInstance().setDriveWarning(false);
        ActivityController<ActivityDriveMode> screen = Robolectric.buildActivity(ActivityDriveMode.class).setup();
        ActivityDriveMode activity = screen.get();
        TextView title = activity.findViewById(R.id.drive_mode_title);
        assertEquals("Alpha", title.getText().toString());
        assertTrue(activity.findViewById(R.id.drive_mode_play_pause).isSelected());

        // The first click pauses and the second resumes; settle after each click lets the player
        // act before its state is checked.
        activity.findViewById(R.id.drive_mode_play_pause).performClick();
        TestPlayer.settle();
        assertFalse(controller.isPlaying());
        assertFalse(activity.findViewById(R.id.drive_mode_play_pause).isSelected());
        activity.findViewById(R.id.drive_mode_play_pause).performClick();
        TestPlayer.settle();
        assertTrue(controller.isPlaying());

        // Next moves from Alpha at index 0 to Beta, and previous returns to Alpha; the title view
        // is the one captured earlier, so these checks show the screen updates it in place.
        activity.findViewById(R.id.drive_mode_next).performClick();
        TestPlayer.settle();
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertEquals("Beta", title.getText().toString());
        activity.findViewById(R.id.drive_mode_previous).performClick();
        TestPlayer.settle();
        assertEquals("Alpha", title.getText().toString());

        View favourite = activity.findViewById(R.id.drive_mode_favorite);
        favourite.performClick();
        // The favourite change lands asynchronously, so waitFor polls until the favourites list
        // holds one song and the button shows selected.
        TestPlayer.waitFor(() -> favourites().size() == 1 && favourite.isSelected());
        assertEquals("Alpha", favourites().get(0).getTitle());
        favourite.performClick();
        TestPlayer.waitFor(() -> favourites().isEmpty() && !favourite.isSelected());
        // Takes the screen through pause, stop and destroy before tearDown stops the player.
        screen.pause().stop().destroy();
    }

    @Test
    public void theWarningComesFirstUntilItIsConfirmed() {
        MusicPreferences.getInstance().setDriveWarning(true);
        ActivityDriveRemind remind = Robolectric.buildActivity(ActivityDriveRemind.class).setup().get();
        // With the warning on, starting drive mode from the reminder launches the reminder again
        // instead of drive mode.
        ActivityDriveMode.start(remind);
        Intent started = shadowOf(remind).getNextStartedActivity();
        assertEquals(ActivityDriveRemind.class.getName(), started.getComponent().getClassName());

        // Confirming closes the reminder, clears the stored flag and then launches drive mode;
        // getNextStartedActivity consumes the recorded intents in order.
        remind.findViewById(R.id.drive_warning_confirm).performClick();
        assertTrue(remind.isFinishing());
        assertFalse(MusicPreferences.getInstance().isDriveWarning());
        assertEquals(ActivityDriveMode.class.getName(), shadowOf(remind).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads list 1 fresh on each call, so the waitFor lambdas see the latest state.
     */
    private static List<Music> favourites() {
        return MusicManager.getInstance().getMusicList(1);
    }
}
