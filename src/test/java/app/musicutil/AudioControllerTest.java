/*
 * Exercises AudioController on three scanned WAV files in a Rock folder: Alpha and Beta are 4 s
 * long and Gamma is 5 s. MediaStoreSetup and MusicLoader make these files available before each
 * test. start() clears the singleton by reflection and waits for playerReady. settle() waits for
 * the player thread by handing it latches, and play(ms) moves the main-looper clock in 250 ms
 * steps, calling settle after each step. Library writes made on BackgroundExecutor are awaited
 * with drainLibrary before the lists they change are read.
 */
package app.musicutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import app.common.MusicPreferences;
import app.mode.AudioMode;
import app.mode.AudioModes;
import app.sleep.SleepStopMode;

import com.prisario.music.service.MediaButtonReceiver;
import com.prisario.music.service.MusicPlayService;

import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.loader.MusicLoader;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import mediastore.MediaStoreSetup;
import mediastore.TestSongs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Playback as the app asks for it through AudioController: songs of a scanned folder (the
 * stand-in media store makes them playable by Robolectric's MediaPlayer), the play modes, the
 * end of a song, errors, the sleep timer, the restore at start-up, media keys and the
 * notification. The player thread is waited for with a task posted to it (settle()); the clock
 * is moved on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;
    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        // Turns jaudiotagger's logging off for the tests.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        root = folder.newFolder("Music");
        song(new File(root, "Rock/a.wav"), 4000, "Alpha");
        song(new File(root, "Rock/b.wav"), 4000, "Beta");
        song(new File(root, "Rock/c.wav"), 5000, "Gamma");
        // The media store is installed for root before the scan, so scan() sees the three files.
        MediaStoreSetup.install(root);
        MusicLoader.getInstance().scan();
        controller = start();
    }

    @After
    public void tearDown() throws Exception {
        // The sleep timer and the controller singleton both outlive a test, so both are reset to
        // keep one test's state out of the next.
        SleepTimerManager.getInstance().cancelTimer();
        setInstance(null);
    }

    private static void setInstance(AudioController value) throws Exception {
        // Writes the private static field "instance" directly, so the next getInstance() call
        // builds a new controller.
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A new controller, as at an app start, once its restore has run.
     */
    private AudioController start() throws Exception {
        setInstance(null);
        AudioController created = AudioController.getInstance();
        // Waits up to about 5 s for playerReady, idling the main looper so the steps of the
        // restore that run on it can proceed.
        for (int i = 0; i < 500 && !created.playerReady; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(created.playerReady);
        return created;
    }

    private static void song(File file, int ms, String title) throws Exception {
        TestSongs.write(file, ms, title, null, null, null);
    }

    /**
     * Lets the player thread finish what it was given, then the main thread run the callbacks.
     */
    private void settle() throws Exception {
        // Repeats three times so that work passed back and forth between the player thread and the
        // main thread, one hop per round, has finished.
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            // The latch counts down only when the player thread reaches this task, which was
            // queued after the work it had already been given.
            controller.runOnPlayerThread(latch::countDown);
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Moves the clock on, in steps, letting both threads keep up. The position is read twice a
     * second.
     */
    private void play(int ms) throws Exception {
        settle();
        // Works in steps of 250 ms: play(1500) takes six steps, and a value that is not a multiple
        // of 250 rounds up, so play(100) takes one step of 250 ms.
        for (int t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            settle();
        }
    }

    private List<Music> rockFolder() {
        // Finds the set for the Rock folder by its absolute path; its list gives Alpha, Beta and
        // Gamma in that order, as the restore test asserts.
        MusicSet rock = MusicManager.getInstance().findMusicSet(-6, new File(root, "Rock").getAbsolutePath());
        return MusicManager.getInstance().getMusicList(rock);
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    private String current() {
        return controller.getCurrentMusic().getTitle();
    }

    /**
     * Waits for the library writes given so far.
     */
    private static void drainLibrary() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch counts down once the executor reaches this task, which was queued after the
        // writes.
        BackgroundExecutor.execute(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private static Intent mediaKey(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void playsASongOfAFolderAndItsPositionAdvances() throws Exception {
        // Index 1 of Alpha, Beta, Gamma starts Beta.
        controller.setMusicListAt(rockFolder(), 1);
        settle();

        assertEquals("Beta", current());
        assertTrue(controller.isPlaying());
        assertEquals(0, controller.getPosition());
        play(1500);
        // After 1500 ms, and with the position read twice a second, the position reported is at
        // least 1000.
        assertTrue(controller.getPosition() >= 1000);
    }

    @Test
    public void aSongHeardForHalfItsLengthCountsAsPlayed() throws Exception {
        controller.setMusicListAt(rockFolder(), 2);
        // Gamma is 5 s long, so half of it is 2500 ms; at about 2000 ms it has not been counted
        // yet.
        play(2000);
        drainLibrary();
        assertTrue(MusicManager.getInstance().getMusicList(-2).isEmpty());

        // 750 ms more brings Gamma to about 2750 ms, past half its length, so it now appears in
        // both lists.
        play(750);
        drainLibrary();
        assertEquals(Arrays.asList("Gamma"), titles(MusicManager.getInstance().getMusicList(-2)));
        assertEquals(Arrays.asList("Gamma"), titles(MusicManager.getInstance().getMusicList(-11)));
    }

    @Test
    public void pauseKeepsThePositionAndPlayResumesTheSameSong() throws Exception {
        controller.setMusicListAt(rockFolder(), 0);
        play(1500);
        controller.pause();
        settle();
        int paused = controller.getPosition();
        assertFalse(controller.isPlaying());
        assertTrue(paused >= 1000);

        // The clock moves on by 1 s while paused, yet the position stays where it was.
        play(1000);
        assertEquals(paused, controller.getPosition());

        controller.play();
        play(1000);
        assertTrue(controller.isPlaying());
        assertEquals("Alpha", current());
        // The margin is 750 rather than 1000 because the position is read only twice a second.
        assertTrue("pos " + controller.getPosition() + " paused " + paused, controller.getPosition() >= paused + 750);
    }

    @Test
    public void nextAndPreviousFollowEachMode() throws Exception {
        // Starts on Gamma, the last song, so next has to go round to Alpha.
        controller.setMusicListAt(rockFolder(), 2);
        settle();
        // In order, repeating the list: the user's next goes round.
        controller.next();
        assertEquals("Alpha", current());
        controller.previous();
        assertEquals("Gamma", current());

        // Repeat one: the user still moves along the list.
        controller.setAudioMode(AudioMode.of(1, 0));
        controller.next();
        assertEquals("Alpha", current());
        controller.previous();
        assertEquals("Gamma", current());

        // In order without repeat: the user's next from the last song still goes to the first.
        controller.setAudioMode(AudioMode.of(1, 2));
        controller.next();
        assertEquals("Alpha", current());

        // Shuffle: previous goes back to the song played before.
        controller.setAudioMode(AudioModes.getShuffleMode());
        String first = current();
        controller.next();
        String second = current();
        assertFalse(first.equals(second));
        controller.previous();
        assertEquals(first, current());
        settle();
        assertTrue(controller.isPlaying());
        assertEquals(0, MusicPreferences.getInstance().getRandomMode());
    }

    @Test
    public void shufflePlaysEverySongOnceARound() throws Exception {
        // A null set with a list switches to shuffle, as the next assertion checks.
        controller.playMusicSetOrList(null, rockFolder());
        assertTrue(controller.getAudioMode().isShuffle());
        Set<String> heard = new HashSet<>();
        heard.add(current());
        controller.next();
        heard.add(current());
        controller.next();
        heard.add(current());
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta", "Gamma")), heard);
        // The shuffle round holds all three songs.
        assertEquals(3, controller.getAudioMode().getMusics().size());

        // The next round starts with another song than the one that ended the last.
        String last = current();
        // All three songs of the round have been heard, so this next starts a new round.
        controller.next();
        assertFalse(last.equals(current()));
    }

    @Test
    public void theNextSongStartsWhenOneEnds() throws Exception {
        controller.setMusicListAt(rockFolder(), 0);
        // Alpha is 4 s long, so 4500 ms carries playback past its end into Beta.
        play(4500);
        assertEquals("Beta", current());
        assertTrue(controller.isPlaying());

        // Repeat one plays the song again.
        controller.setAudioMode(AudioMode.of(1, 0));
        // Another 4.5 s lets Beta end at about 4 s and start again.
        play(4500);
        assertEquals("Beta", current());
        assertTrue(controller.isPlaying());

        // Without repeat the last song ends the playing.
        controller.setAudioMode(AudioMode.of(1, 2));
        controller.next();
        assertEquals("Gamma", current());
        // Gamma is 5 s long; 5.5 s takes it past its end, and with no repeat nothing follows it.
        play(5500);
        assertEquals("Gamma", current());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void aMissingFileIsSkippedWithItsError() throws Exception {
        List<Music> songs = rockFolder();
        // The file is deleted after the list was built, so Beta is still in the list but its file
        // is gone.
        assertTrue(new File(root, "Rock/b.wav").delete());
        controller.setMusicListAt(songs, 1);
        settle();

        assertEquals("Beta cannot be played: the file is missing", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.isPlaying());
        // After the error the controller moves on to Gamma by itself, which the test checks after
        // 2250 ms.
        play(2250);
        assertEquals("Gamma", current());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void aFileThePlayerCannotReadGivesTheFormatError() throws Exception {
        File unreadable = new File(root, "Rock/x.wav");
        // An empty .wav file, which the player cannot read as audio.
        assertTrue(unreadable.createNewFile());
        Music broken = new Music(99);
        broken.setTitle("Broken");
        broken.setPath(unreadable.getAbsolutePath());
        controller.playMusicWithMode(broken, 1);
        settle();

        assertEquals("Broken cannot be played: unsupported format", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void theSleepTimerStopsAfterTheSongWhenAskedTo() throws Exception {
        // With this setting on, a sleep timer that has run out lets the current song finish before
        // stopping.
        MusicPreferences.getInstance().setTimerAfterPlay(true);
        controller.setMusicListAt(rockFolder(), 0);
        settle();
        SleepTimerManager.getInstance().start(null, 1, TimeUnit.SECONDS, SleepStopMode.DEFAULT);
        play(1500);
        // Time is up; the song plays to its end.
        assertEquals(1, SleepTimerManager.getInstance().getType());
        assertTrue(controller.isPlaying());

        // 3000 ms more takes Alpha past its 4 s length; playback stops on Alpha instead of moving
        // to Beta, and the timer's type changes from 1 to 2.
        play(3000);
        assertEquals("Alpha", current());
        assertFalse(controller.isPlaying());
        assertEquals(2, SleepTimerManager.getInstance().getType());
    }

    @Test
    public void theLastSongComesBackPausedAfterARestart() throws Exception {
        controller.setMusicListAt(rockFolder(), 1);
        play(2000);
        controller.pause();
        settle();
        // Read after pause and settle, so it is the position the restore should bring back.
        int position = controller.getPosition();
        // The library writes are awaited before start() builds the new controller, whose restore
        // then reads them.
        drainLibrary();

        controller = start();
        settle();
        assertEquals("Beta", current());
        // The restored list keeps the folder's order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(controller.getMusicList(false)));
        assertTrue(controller.player.isPaused());
        assertEquals(position, controller.getPosition());

        controller.play();
        play(1000);
        assertTrue(controller.isPlaying());
        assertTrue("pos " + controller.getPosition() + " saved " + position, controller.getPosition() >= position + 750);
    }

    @Test
    public void mediaKeysSwitchSongsAndTheHeadsetButtonCountsPresses() throws Exception {
        controller.setMusicListAt(rockFolder(), 0);
        settle();
        Context context = RuntimeEnvironment.getApplication();

        new MediaButtonReceiver().onReceive(context, mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals("Beta", current());

        // One press pauses, two go to the next song.
        new MediaButtonReceiver().onReceive(context, mediaKey(KeyEvent.KEYCODE_HEADSETHOOK));
        // The 750 ms gives the single press time to take effect before the result is checked.
        play(750);
        assertFalse(controller.isPlaying());
        new MediaButtonReceiver().onReceive(context, mediaKey(KeyEvent.KEYCODE_HEADSETHOOK));
        new MediaButtonReceiver().onReceive(context, mediaKey(KeyEvent.KEYCODE_HEADSETHOOK));
        play(750);
        assertEquals("Gamma", current());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsWork() throws Exception {
        controller.setMusicListAt(rockFolder(), 0);
        settle();
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class,
                new Intent().setAction("ACTION_UPDATE_NOTIFICATION")).create().startCommand(0, 1);
        assertTrue(MusicPlayService.isRunning());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Alpha", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(4, notification.actions.length);

        assertFalse(notification.extras.getBoolean(Notification.EXTRA_COLORIZED));
        MusicPreferences.getInstance().putBoolean("use_old_notification", true);
        MusicPreferences.getInstance().putBoolean("use_color_notification", true);
        // The style action rebuilds the notification with the two settings just turned on, and the
        // rebuilt notification is colourized.
        service.withIntent(new Intent().setAction("ACTION_NOTIFICATION_STYLE")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).getLastForegroundNotification().extras.getBoolean(Notification.EXTRA_COLORIZED));

        // The next button's action, sent to the service, moves the controller from Alpha to Beta.
        service.withIntent(new Intent().setAction("music_action_next")).startCommand(0, 3);
        assertEquals("Beta", current());
        service.destroy();
        assertFalse(MusicPlayService.isRunning());
    }

    @Test
    public void aPluggedHeadsetPlaysAndALeavingBluetoothDevicePausesAsTheSettingsSay() throws Exception {
        controller.setMusicListAt(rockFolder(), 0);
        settle();
        // Paused first, so that a plug event is the only thing that could start playback again.
        controller.pauseWithoutSlide();
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class).create();
        Context context = RuntimeEnvironment.getApplication();

        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // While preference_headset_in_play is still off, plugging in a headset leaves playback
        // paused.
        play(100);
        assertFalse(controller.isPlaying());
        MusicPreferences.getInstance().putBoolean("preference_headset_in_play", true);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        play(100);
        assertTrue(controller.isPlaying());

        // The service created above is running while these broadcasts are sent, and each check
        // comes only after the clock has moved on.
        context.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED));
        play(100);
        assertFalse(controller.isPlaying());
        service.destroy();
    }
}
