/*
 * Tests the artwork dialog on a single song. TestPlayer starts a player over a one-song folder,
 * and its queue is set to the library list from index 0. The dialog is shown on an
 * ActivityHiddenFolders host; showDialog idles the main looper and returns the decor view of the
 * first fragment in the manager. The gallery test follows the activity-result chain step by step:
 * it answers the pick request, builds the real crop activity from the crop request, hands its
 * result back to the host, then polls the library and the player for the new path. Native graphics
 * mode is used so the written PNG can be decoded and cropped.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import audio.effect.music.equalizer.musicplayer.R;

import app.data.MusicManager;
import app.dialog2.ManageArtworkDialog;
import app.musicutil.AudioController;
import app.musicutil.TestPlayer;

import com.prisario.crop.CropActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.awt.Color;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A song's artwork: a gallery picture, cropped, becomes its artwork in the library and the queue;
 * reset drops it and deletes the unused file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageArtworkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so the tests can check that the queued song follows the library's artwork changes.
     */
    private AudioController controller;
    private ActivityHiddenFolders host;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        controller = TestPlayer.start(root);
        // Queuing the library list from index 0 makes Alpha the current song, which the artwork
        // checks then read back from the controller.
        controller.setMusicListAt(MusicManager.getInstance().getMusicList(-1), 0);
        TestPlayer.settle();
        // The host is built after the player has settled, and it receives the activity results in
        // the gallery test.
        host = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The player is stopped after each test, including one that failed.
        TestPlayer.stop();
    }

    /**
     * The song is read again from the library on every call, so polls see artwork changes instead
     * of a stale copy.
     */
    private static Music alpha() {
        return MusicManager.getInstance().getMusicList(-1).get(0);
    }

    private View showDialog(ArtworkRequest request) {
        ManageArtworkDialog.newInstance(request).show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void galleryPictureBecomesTheArtworkAndResetDropsIt() throws Exception {
        File picture = folder.newFile("cover.png");
        // A 300×200 PNG gives the cropper a real image to decode.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.RED);
        image.getGraphics().fillRect(0, 0, 300, 200);
        ImageIO.write(image, "png", picture);

        showDialog(ArtworkRequest.fromMusic(alpha())).findViewById(R.id.album_from_gallery).performClick();
        // The dialog asks for a picture with request code 10; a RESULT_OK reply whose data is the
        // file's Uri plays the part of the user's choice.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        // Receiving the picture makes the host start the crop with request code 11, and that
        // intent builds the real CropActivity.
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(11, crop.requestCode);
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        TextView ok = findText((ViewGroup) cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok));
        // The OK tap is repeated on each poll until the cropper is finishing.
        TestPlayer.waitFor(() -> {
            ok.performClick();
            return cropper.isFinishing();
        });
        // The cropper's own result code and intent are handed back to the host under the crop
        // request.
        shadowOf(host).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        TestPlayer.waitFor(() -> alpha().getArtworkPath() != null);
        File artwork = new File(alpha().getArtworkPath());
        assertTrue(artwork.isFile());
        TestPlayer.settle();
        // After a settle, the current song in the player must carry the same path as the library's
        // song.
        assertEquals(artwork.getPath(), controller.getCurrentMusic().getArtworkPath());

        // Reset must clear the song's path and delete the file, which is no longer used.
        showDialog(ArtworkRequest.fromMusic(alpha())).findViewById(R.id.album_from_reset).performClick();
        TestPlayer.waitFor(() -> alpha().getArtworkPath() == null);
        TestPlayer.waitFor(() -> !artwork.exists());
        TestPlayer.settle();
        assertNull(controller.getCurrentMusic().getArtworkPath());
    }

    @Test
    public void webSearchOpensTheBrowserOnTheSongsAlbum() {
        showDialog(ArtworkRequest.fromMusic(alpha())).findViewById(R.id.album_from_net).performClick();
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The query joins artist and album with a space: "Ann" and "First" give "Ann First".
        assertEquals("Ann First", browser.getData().getQueryParameter("q"));
    }

    @Test
    public void theAlbumsArtworkCanBeTaken() throws Exception {
        File cover = folder.newFile("album.jpg");
        // The album "First" is given an artwork path before the dialog opens. The album button
        // only becomes visible once that artwork is found, so the test waits for it before
        // tapping.
        MusicManager.getInstance().updateMusicSetArtwork(MusicManager.getInstance().findMusicSet(-5, "First"), cover.getPath(), false);
        View albumButton = showDialog(ArtworkRequest.fromMusic(alpha())).findViewById(R.id.album_from_album_artwork);
        TestPlayer.waitFor(() -> albumButton.getVisibility() == View.VISIBLE);
        albumButton.performClick();
        TestPlayer.waitFor(() -> cover.getPath().equals(alpha().getArtworkPath()));
    }

    /**
     * Only the children are checked, not the group itself, and the text must equal the view's
     * whole text.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
