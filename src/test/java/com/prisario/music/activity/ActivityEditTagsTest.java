/*
 * Checks the tag editor against a player whose queue holds two generated songs, Alpha and Beta,
 * both written with Ann, First and Rock. Each test builds a bare host activity, calls the editor's
 * static start method on it, and builds the editor from the intent Robolectric recorded. Edits are
 * saved through the toolbar's save action. A save that goes through finishes the editor, and the
 * test then reads the library and the queue for the change. An empty title leaves the editor open
 * and the library unchanged.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import audio.effect.music.equalizer.musicplayer.R;

import app.data.MusicManager;
import app.musicutil.AudioController;
import app.musicutil.TestPlayer;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import mediastore.TestSongs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tag editing: a song's title and an album's name are saved to the library and shown in the
 * queue; an empty required field saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditTagsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestSongs.write(new File(root, "b.wav"), 4000, "Beta", "Ann", "First", "Rock");
        controller = TestPlayer.start(root);
        // The queue is set here so the tests can check that edits reach the controller's list as
        // well as the library.
        controller.setMusicListAt(MusicManager.getInstance().getMusicList(-1), 0);
        TestPlayer.settle();
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    /**
     * Looks a song up by exact title in the full list on every call, so after a rename the old
     * title gives null; the tests use this both to find songs and to show one is gone.
     */
    private static Music song(String title) {
        for (Music music : MusicManager.getInstance().getMusicList(-1)) {
            if (music.getTitle().equals(title)) return music;
        }
        return null;
    }

    /**
     * Runs start, which under Robolectric only records an intent on from, then builds and sets up
     * the editor from that intent, so the editor gets exactly what the launch path passes.
     */
    private static ActivityEditTags open(Activity from, Runnable start) {
        start.run();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityEditTags.class, intent).setup().get();
    }

    /**
     * Fires the save menu item as if it were tapped, without showing an options menu.
     */
    private static void save(ActivityEditTags screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
    }

    @Test
    public void songTitleIsSavedAndShownInTheQueue() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityEditTags screen = open(host, () -> ActivityEditTags.start(host, song("Alpha")));
        EditText name = screen.findViewById(R.id.music_edit_name);
        assertEquals("Alpha", name.getText().toString());
        // The spaces around the text are typed on purpose: the library then holds Alpha Two, which
        // shows the saved title is trimmed.
        name.setText("  Alpha Two ");
        save(screen);
        // The save completes asynchronously, so the test waits for the editor to finish before it
        // reads the library.
        TestPlayer.waitFor(screen::isFinishing);

        assertNull(song("Alpha"));
        assertNotNull(song("Alpha Two"));
        TestPlayer.settle();
        // Alpha was at queue index 0; after settle that entry shows the new title.
        assertEquals("Alpha Two", controller.getMusicList(false).get(0).getTitle());
    }

    @Test
    public void emptyTitleSavesNothing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityEditTags screen = open(host, () -> ActivityEditTags.start(host, song("Alpha")));
        ((EditText) screen.findViewById(R.id.music_edit_name)).setText("");
        save(screen);
        // settle gives any background save time to run, so the checks below show that nothing
        // happened, not merely that it has not happened yet.
        TestPlayer.settle();
        assertFalse(screen.isFinishing());
        assertNotNull(song("Alpha"));
    }

    @Test
    public void albumNameIsSavedForAllItsSongs() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The album is looked up by its name among the sets keyed -5.
        MusicSet album = MusicManager.getInstance().findMusicSet(-5, "First");
        ActivityEditTags screen = open(host, () -> ActivityEditTags.startForSet(host, album));
        EditText name = screen.findViewById(R.id.music_edit_album);
        assertEquals("First", name.getText().toString());
        name.setText("Renamed");
        save(screen);
        TestPlayer.waitFor(screen::isFinishing);

        assertNull(MusicManager.getInstance().findMusicSet(-5, "First"));
        // Both songs were written with album First, so the renamed set holds 2.
        assertEquals(2, MusicManager.getInstance().findMusicSet(-5, "Renamed").getMusicCount());
        TestPlayer.settle();
        // Index 1 of the queue is Beta, so the rename reached a queued song of the album other
        // than the first.
        assertEquals("Renamed", controller.getMusicList(false).get(1).getAlbum());
    }

    @Test
    public void artworkChosenInTheEditorIsStoredOnlyOnSave() throws Exception {
        File cover = folder.newFile("cover.jpg");
        // Gives Alpha an artwork path first, so the reset in the editor has something to clear.
        MusicManager.getInstance().updateMusicArtwork(song("Alpha"), cover.getPath());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityEditTags screen = open(host, () -> ActivityEditTags.start(host, song("Alpha")));
        screen.findViewById(R.id.music_edit_cover).performClick();
        // Idling the main looper lets the cover dialog's fragment transaction commit, so the
        // dialog is the first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.album_from_reset).performClick();
        TestPlayer.settle();
        // The reset reached the editor, not the library.
        assertEquals(cover.getPath(), song("Alpha").getArtworkPath());

        save(screen);
        TestPlayer.waitFor(screen::isFinishing);
        // Only the save clears the library's artwork path.
        assertNull(song("Alpha").getArtworkPath());
    }

    @Test
    public void noChangesJustCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityEditTags screen = open(host, () -> ActivityEditTags.start(host, song("Beta")));
        // With nothing changed, save finishes the editor at once, so no waitFor is needed.
        save(screen);
        assertTrue(screen.isFinishing());
    }
}
