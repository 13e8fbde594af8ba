/*
 * Builds the album-cover screen against a local ImageSearchServer whose address is written to the
 * image server setting. One scanned song supplies the album, and an AlbumData is put in
 * ArgumentCache before the screen starts. Each test waits on other threads with
 * TestPlayer.waitFor, which runs the main looper while it polls.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicPreferences;
import app.data.MusicManager;
import app.dialog.BaseDialog;
import app.musicutil.TestPlayer;
import app.util.ArgumentCache;

import com.prisario.music.model.image.AlbumData;

import imagesearch.ImageSearchServer;

import java.io.File;
import java.nio.file.Files;

import mediastore.TestSongs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import request.RequestManager;

/**
 * Album covers from the web, through the stand-in image search (setting "image_server"): the
 * pictures found for the album are listed, and the one tapped becomes the album's artwork; a
 * search that fails says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumGetterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started per test on a fresh picture folder and stopped in tearDown.
     */
    private ImageSearchServer server;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestPlayer.start(root);
        File pictures = folder.newFolder("pictures");
        // Each picture file holds the same four bytes; only the one named after the artist and
        // album is expected in the list.
        Files.write(new File(pictures, "Ann First.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Files.write(new File(pictures, "Other.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The setting takes server.url(), read after construction, so it carries whatever address
        // the server is listening on.
        server = new ImageSearchServer(pictures, 0);
        MusicPreferences.getInstance().putString(RequestManager.KEY_IMAGE_SERVER, server.url());
        // Put in place before the screen is built, so it is there when the screen starts.
        ArgumentCache.put("AlbumData", new AlbumData("Ann", "First"));
    }

    @After
    public void tearDown() throws Exception {
        // Open dialogs are kept in a static registry; none may reach the next test's dismissAll.
        BaseDialog.dismissAll();
        server.stop();
        TestPlayer.stop();
    }

    @Test
    public void tappedPictureBecomesTheAlbumArtwork() throws Exception {
        ActivityAlbumGetter screen = Robolectric.buildActivity(ActivityAlbumGetter.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The search answers on another thread, so the test polls until one row is listed.
        TestPlayer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.empty_text).getVisibility());
        Rows.row(list, 0).performClick();
        // The screen finishes at the tap while the artwork is saved later, hence the wait below.
        assertTrue(screen.isFinishing());
        TestPlayer.waitFor(() -> MusicManager.getInstance().findMusicSet(-5, "First").getArtworkPath() != null);
        File artwork = new File(MusicManager.getInstance().findMusicSet(-5, "First").getArtworkPath());
        // Four bytes, the same size as the picture served.
        assertEquals(4, artwork.length());
    }

    @Test
    public void failedSearchSaysSo() throws Exception {
        // Nothing listens on port 1.
        MusicPreferences.getInstance().putString(RequestManager.KEY_IMAGE_SERVER, "http://127.0.0.1:1/");
        ActivityAlbumGetter screen = Robolectric.buildActivity(ActivityAlbumGetter.class).setup().get();
        TestPlayer.waitFor(() -> screen.getString(R.string.get_net_data_failed).equals(ShadowToast.getTextOfLatestToast()));
        // With the search failed, the empty text stays visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_text).getVisibility());
    }
}
