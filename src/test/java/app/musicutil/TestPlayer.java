package app.musicutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.loader.MusicLoader;
import mediastore.MediaStoreSetup;
import mediastore.TestSongs;

/**
 * The player as the screens' tests need it: a folder of made WAV songs in the stand-in media
 * store and the library, a fresh AudioController once its restore has run, and waits for its
 * player thread while Robolectric's clock moves.
 */
public class TestPlayer {

    /**
     * Writes a silent 8 kHz 16-bit mono WAV of the given length, titled.
     */
    public static void song(File file, int ms, String title) throws Exception {
        TestSongs.write(file, ms, title, null, null, null);
    }

    /**
     * Puts the folder's songs in the library and starts a new controller, as at an app start.
     */
    public static AudioController start(File folder) throws Exception {
        MediaStoreSetup.install(folder);
        MusicLoader.getInstance().scan();
        setInstance(null);
        AudioController created = AudioController.getInstance();
        for (int i = 0; i < 500 && !created.playerReady; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(created.playerReady);
        return created;
    }

    /**
     * Drops the controller, so the next test starts a new one.
     */
    public static void stop() throws Exception {
        SleepTimerManager.getInstance().cancelTimer();
        setInstance(null);
    }

    private static void setInstance(AudioController value) throws Exception {
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Lets the player thread finish what it was given, then the main thread run the callbacks.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AudioController.getInstance().runOnPlayerThread(latch::countDown);
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Moves the clock on in steps of a quarter second, letting both threads keep up.
     */
    public static void play(long ms) throws Exception {
        settle();
        for (long t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            settle();
        }
    }

    /**
     * Waits, running the main thread's tasks, until the condition holds (work on other threads).
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
