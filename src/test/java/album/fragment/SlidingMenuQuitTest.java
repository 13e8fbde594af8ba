/*
 * Drives the main screen's drawer while a test player plays one 30-second song. The quit row must
 * first open a confirm dialog while music keeps playing. Only its OK button stops playback and
 * finishes the app task. The sleep-timer row shows the time left as mm:ss and goes blank when the
 * timer is cancelled. Each test starts with the player running and the activity set up, and
 * tearDown stops the player so it does not outlive the test.
 */
package album.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;

import audio.effect.music.equalizer.musicplayer.R;

import app.data.MusicManager;
import app.musicutil.AudioController;
import app.musicutil.SleepTimerManager;
import app.musicutil.TestPlayer;
import app.sleep.SleepStopMode;

import com.prisario.music.activity.LocalActivity;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The drawer's quit and sleep-timer rows on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuQuitTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;
    private LocalActivity activity;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        // The song lasts 30 000 ms, long enough to still be playing through each test.
        TestPlayer.song(new File(root, "a.wav"), 30000, "Alpha");
        controller = TestPlayer.start(root);
        // Queues the whole library, here only Alpha, and starts at index 0.
        controller.setMusicListAt(MusicManager.getInstance().getMusicList(-1), 0);
        // settle lets the player reach the playing state before the assertion checks it.
        TestPlayer.settle();
        assertTrue(controller.isPlaying());
        activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        // Runs the work the activity posted during setup, so the drawer views hold their first
        // values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    @Test
    public void quitAsksFirstThenStopsPlayingAndClosesTheApp() throws Exception {
        // The app closes through its app tasks, so the shadow activity manager is given one task
        // whose finish-and-remove state can be checked afterwards.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setAppTasks(Collections.singletonList(task));
        activity.findViewById(R.id.slidingmenu_quit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Opening the dialog alone must not stop playback.
        assertTrue(controller.isPlaying());

        // The OK button is found by its label, the platform's ok string, anywhere in the dialog's
        // view tree.
        findText(dialog.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        TestPlayer.settle();
        assertFalse(dialog.isShowing());
        assertFalse(controller.isPlaying());
        assertTrue(shadowOf(task).isFinishedAndRemoved());
    }

    @Test
    public void theDrawerShowsTheSleepTimeLeft() throws Exception {
        TextView timeLeft = activity.findViewById(R.id.slidingmenu_sleep_surplus_time);
        // With no timer running, the row shows an empty string.
        assertEquals("", timeLeft.getText().toString());
        SleepTimerManager.getInstance().start(activity, 10, TimeUnit.MINUTES, SleepStopMode.DEFAULT);
        assertEquals("10:00", timeLeft.getText().toString());
        // After 1500 ms of play, 600 s less 1.5 s is 598.5 s, which shows as 09:58, so part
        // seconds are dropped.
        TestPlayer.play(1500);
        assertEquals("09:58", timeLeft.getText().toString());
        // Cancelling the timer empties the row again.
        SleepTimerManager.getInstance().cancelTimer();
        assertEquals("", timeLeft.getText().toString());
    }

    /**
     * Searches the view tree depth first for the first TextView whose text equals text exactly,
     * and returns null when nothing matches. Buttons are found as well, since they extend
     * TextView.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
