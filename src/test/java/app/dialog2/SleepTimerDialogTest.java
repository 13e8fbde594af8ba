/*
 * Drives the sleep timer on Robolectric's clock with a two-song library played through TestPlayer.
 * setUp writes a long and a short song, starts the player and gives the activity manager a single
 * app task; that task's finished-and-removed flag shows whether the player quit. tearDown stops
 * the player. Each test sets the after-play and after-timer preferences, plays one song, starts
 * the timer through the dialog or the manager, then advances playback with TestPlayer.play and
 * checks the playing state, the timer's type code and the task.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicPreferences;
import app.data.MusicManager;
import app.musicutil.AudioController;
import app.musicutil.SleepTimerManager;
import app.musicutil.TestPlayer;

import com.prisario.music.activity.HostScreen;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.sleep.SleepStopMode;

/**
 * The sleep timer as the dialogs set it, on Robolectric's clock: a custom 1-minute timer stops
 * playing when it runs out; with "exit" the player quits, after the current song when asked to.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;
    /**
     * This is the only task the shadow activity manager reports, so quitting shows up as this task
     * being finished and removed.
     */
    private ActivityManager.AppTask task;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestPlayer.song(new File(root, "long.wav"), 70000, "Long");
        TestPlayer.song(new File(root, "short.wav"), 4000, "Short");
        controller = TestPlayer.start(root);
        task = ShadowAppTask.newInstance();
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setAppTasks(Collections.singletonList(task));
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    /**
     * Sets every song whose title matches as a one-song list; with no match nothing is set and the
     * assertTrue fails. settle lets playback start before that check.
     */
    private void playSong(String title) throws Exception {
        for (Music music : MusicManager.getInstance().getMusicList(-1)) {
            if (music.getTitle().equals(title)) {
                controller.setMusicListAt(Collections.singletonList(music), 0);
            }
        }
        TestPlayer.settle();
        assertTrue(controller.isPlaying());
    }

    @Test
    public void aCustomOneMinuteTimerStopsPlayingWhenItRunsOut() throws Exception {
        MusicPreferences.getInstance().setTimerAfterPlay(false);
        // With after-play off and operation 0, running out only stops playback: the task is still
        // not finished at the end.
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        playSong("Long");
        HostScreen host = Robolectric.buildActivity(HostScreen.class).setup().get();
        SleepTimerDialog2 dialog = SleepTimerDialog2.create();
        dialog.show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getView().findViewById(R.id.min_edit)).setText("1");
        dialog.getView().findViewById(R.id.start_tv).performClick();
        assertEquals(0, SleepTimerManager.getInstance().getType());
        assertEquals(1, SleepTimerManager.getInstance().getRemainingMinutes());

        // 59000 and then 1500 more straddle one minute (60000): at 59000 the song still plays, and
        // at 60500 it has stopped and the type reads 2.
        TestPlayer.play(59000);
        assertTrue(controller.isPlaying());
        TestPlayer.play(1500);
        assertFalse(controller.isPlaying());
        assertEquals(2, SleepTimerManager.getInstance().getType());
        assertFalse(shadowOf(task).isFinishedAndRemoved());
    }

    @Test
    public void exitAfterTheSongQuitsThePlayerWhenTheSongEnds() throws Exception {
        // After-play is on with operation 1, and the timer is set to 1 second, so it runs out
        // while the short song is still playing.
        MusicPreferences.getInstance().setTimerAfterPlay(true);
        MusicPreferences.getInstance().setAfterTimerOperation(1);
        playSong("Short");
        SleepTimerManager.getInstance().start(null, 1, TimeUnit.SECONDS, SleepStopMode.DEFAULT);
        // At 1250 the second has passed, yet the song still plays, the type reads 1 and the task
        // is alive: the timer is waiting for the song to end.
        TestPlayer.play(1250);
        assertEquals(1, SleepTimerManager.getInstance().getType());
        assertTrue(controller.isPlaying());
        assertFalse(shadowOf(task).isFinishedAndRemoved());

        // 3500 more brings the total to 4750, past the end of the 4000-long song; playback stops,
        // the type becomes 2 and the task is finished and removed.
        TestPlayer.play(3500);
        assertFalse(controller.isPlaying());
        assertEquals(2, SleepTimerManager.getInstance().getType());
        assertTrue(shadowOf(task).isFinishedAndRemoved());
    }
}
