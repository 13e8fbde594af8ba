/*
 * Sets the scanned song's artwork to a freshly written PNG and opens the album screen the way the
 * app does, from a host activity and a cover view. It then waits for loading before tapping save,
 * and checks the saved file by count, size and name.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import audio.effect.music.equalizer.musicplayer.R;

import app.data.MusicManager;
import app.musicutil.TestPlayer;

import com.prisario.music.entity.Music;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import mediastore.TestSongs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The full-screen album art: it loads the song's artwork, and save copies it to the app's pictures
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAlbumSaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestPlayer.start(root);
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    @Test
    public void artworkIsShownAndSaved() throws Exception {
        File picture = folder.newFile("cover.png");
        // A real 64 by 64 image, since the class runs with native graphics and the screen must
        // load it.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picture);
        Music music = MusicManager.getInstance().getMusicList(-1).get(0);
        // Points the song's artwork at the picture before the screen opens.
        MusicManager.getInstance().updateMusicArtwork(music, picture.getPath());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView cover = new ImageView(host);
        host.setContentView(cover);
        // start only sends an intent from the host; Robolectric records it, and the screen is then
        // built from the recorded intent.
        ActivityAlbumSave.start(host, cover, music);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityAlbumSave screen = Robolectric.buildActivity(ActivityAlbumSave.class, intent).setup().get();
        View progress = screen.findViewById(R.id.album_save_progress);
        // The progress view stays visible while the artwork loads; the test polls until it hides.
        TestPlayer.waitFor(() -> progress.getVisibility() != View.VISIBLE);

        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        screen.findViewById(R.id.album_save_button).performClick();
        // The file appears only once the save completes after the tap, so the test polls for it.
        TestPlayer.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1);
        assertEquals(picture.length(), dir.listFiles()[0].length());
        // The byte count matches the source even though the name ends in .jpg.
        assertTrue(dir.listFiles()[0].getName().endsWith(".jpg"));
    }
}
