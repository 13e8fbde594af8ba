/*
 * Runs LyricSearchManager against an LrcServer that serves a temporary folder holding one file,
 * "Ann - Alpha Song.lrc"; the server's URL is stored under KEY_SERVER_URL before each test.
 * search() starts a search for a title with a listener that accepts only the application context
 * and keeps whatever LyricLines reach onLyricLoaded, then polls until it is set. tearDown stops
 * the server, and one test stops it early to see a search made without it.
 */
package app.lyricsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prisario.music.entity.Music;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.MusicPreferences;
import app.lrc.LyricLines;
import app.lyric.LyricSearchListener;
import app.lyric.LyricSearchTask;
import app.lyric.LyricStatus;
import lrcserver.LrcServer;

/**
 * Online lyric search against the lyric server stand-in on this machine (setting
 * "lyric_server_url"): the best match is read and parsed, no match or no server gives not found,
 * and a screen's cancelled search is not delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricSearchManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LrcServer server;
    /**
     * Written by the listener when a result is delivered and reset to null by search(), so null
     * means nothing has arrived.
     */
    private LyricLines result;

    private final LyricSearchListener listener = new LyricSearchListener() {
        @Override
        public boolean matchesContext(Context context) {
            // Ties the listener to the application context, which is the context the cancel test
            // passes to cancel().
            return context == RuntimeEnvironment.getApplication();
        }

        @Override
        public void onSearchStarted(LyricSearchTask task) {
        }

        @Override
        public boolean isSearchEnabled(LyricSearchTask task) {
            return true;
        }

        @Override
        public void onLyricLoaded(LyricSearchTask task, LyricLines lyricLines) {
            result = lyricLines;
        }
    };

    @Before
    public void setUp() throws Exception {
        Files.write(new File(folder.getRoot(), "Ann - Alpha Song.lrc").toPath(),
                "[00:01.00]first\n[00:03.00]second\n".getBytes("UTF-8"));
        // The server's address is read back through url(), so the test never needs to know the
        // port in advance.
        server = new LrcServer(folder.getRoot(), 0);
        MusicPreferences.getInstance().putString(LyricSearchManager.KEY_SERVER_URL, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LyricLines search(String title) throws InterruptedException {
        Music music = new Music(1);
        music.setTitle(title);
        result = null;
        LyricSearchManager.getInstance().search(new LyricSearchTask(music), 3, listener);
        // Up to 300 rounds of 10 ms, idling the main looper so a callback posted there runs;
        // returns null if nothing was delivered.
        for (int i = 0; i < 300 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void theBestMatchIsReadAndParsed() throws Exception {
        // The lowercase "alpha song" still finds "Ann - Alpha Song".
        LyricLines lines = search("alpha song");
        assertEquals(0, lines.getMode());
        assertEquals(2, lines.size());
        assertEquals("second", lines.getLine(1).getText());
        assertEquals("Ann", LyricSearchManager.getInstance().query("Alpha").get(0).getArtist());
    }

    @Test
    public void noMatchAndNoServerAreNotFound() throws Exception {
        assertEquals(LyricStatus.NOT_FOUND, search("Beta").getMode());
        server.stop();
        // Even with the server stopped, a result carrying NOT_FOUND is delivered instead of result
        // staying null.
        assertEquals(LyricStatus.NOT_FOUND, search("Alpha").getMode());
    }

    @Test
    public void aCancelledSearchIsNotDelivered() throws Exception {
        Music music = new Music(1);
        music.setTitle("Alpha");
        LyricSearchManager.getInstance().search(new LyricSearchTask(music), 1, listener);
        LyricSearchManager.getInstance().cancel(RuntimeEnvironment.getApplication());
        // Waits long enough for a search that was not cancelled to finish, then idles the main
        // looper so any posted delivery would have run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result);
    }
}
