/*
 * Scans two songs and marks the second one deleted through MusicManager. It then drives the
 * deleted-songs screen: select all and restore, or select all, delete the file and confirm.
 * Results are checked in the library lists and on disk, polling with TestPlayer.waitFor.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.data.MusicManager;
import app.dialog.BaseDialog;
import app.musicutil.TestPlayer;

import com.prisario.music.entity.Music;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * Deleted songs: restored ones come back to the library; deleting their files (after the confirm
 * dialog) removes the files and marks them gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDeletedMusicTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so the tests can check the song's file on disk.
     */
    private File fileB;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        fileB = new File(root, "b.wav");
        TestSongs.write(fileB, 4000, "Beta", "Bob", "Second", "Pop");
        TestPlayer.start(root);
        // Takes the second entry, expected to be Beta.
        Music beta = MusicManager.getInstance().getMusicList(-1).get(1);
        beta.setDeleteState(0);
        // After this update getMusicList(-1) returns one song, and the deleted-songs screen lists
        // Beta.
        MusicManager.getInstance().updateMusic(beta, false);
    }

    @After
    public void tearDown() throws Exception {
        // Open dialogs are kept in a static registry; none may reach the next test's dismissAll.
        BaseDialog.dismissAll();
        TestPlayer.stop();
    }

    /**
     * Waits for the single row to load before tapping select all, so the selection covers the
     * loaded row.
     */
    private static ActivityDeletedMusic openAndSelectAll() throws Exception {
        ActivityDeletedMusic screen = Robolectric.buildActivity(ActivityDeletedMusic.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TestPlayer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.main_info_selectall).performClick();
        return screen;
    }

    @Test
    public void restoredSongComesBack() throws Exception {
        // Before restoring, the library holds only Alpha.
        assertEquals(1, MusicManager.getInstance().getMusicList(-1).size());
        openAndSelectAll().findViewById(R.id.restore_deleted_music).performClick();
        TestPlayer.waitFor(() -> MusicManager.getInstance().getMusicList(-1).size() == 2);
        // The list fetched with -15 is empty once the song is restored.
        assertTrue(MusicManager.getInstance().getMusicList(-15).isEmpty());
    }

    @Test
    public void deletingTheFileAsksFirstThenRemovesIt() throws Exception {
        openAndSelectAll().findViewById(R.id.delete_source_file).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The tap alone deletes nothing; the file stays until the dialog is confirmed.
        assertTrue(fileB.exists());
        findText((ViewGroup) confirm.getWindow().getDecorView(), confirm.getContext().getString(R.string.delete)).performClick();
        TestPlayer.waitFor(() -> !fileB.exists());
        // Waits for the file to go and then for the list fetched with -15 to empty, as each may
        // finish later than the tap.
        TestPlayer.waitFor(() -> MusicManager.getInstance().getMusicList(-15).isEmpty());
        assertFalse(fileB.exists());
        // Alpha is still the one song in the library.
        assertEquals(1, MusicManager.getInstance().getMusicList(-1).size());
    }

    /**
     * The last view showing the text (the dialog's title may show it too, before the buttons).
     */
    private static View findText(ViewGroup group, String text) {
        // A later match replaces an earlier one, and a group's inner match replaces it only when
        // not null, so the last match in tree order wins. A matching TextView is not searched
        // inside.
        View found = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                found = child;
            } else if (child instanceof ViewGroup) {
                View inner = findText((ViewGroup) child, text);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }
}
