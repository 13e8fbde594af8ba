/*
 * Tests the confirm dialog against a real library written to a temporary folder, with a test
 * player running. Each test shows the dialog with a mode number and a DialogData holding a song, a
 * set or both, presses OK, then waits for the work to show in the music manager or the player.
 * Mode 1 removes a song, 2 removes a song from a set, 4 empties a playlist and 3 deletes it.
 * Deleting is also reached through a song's bottom sheet. A dialog given no data closes as soon as
 * it is shown.
 */
package app.binding;

import static library.LibraryFixture.idle;
import static library.LibraryFixture.row;
import static library.LibraryFixture.song;
import static library.LibraryFixture.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.MusicSetUtil;
import app.data.MusicManager;
import app.dialog2.BottomMusicDialog;
import app.dialog2.CommonDialog;
import app.musicutil.AudioController;
import app.musicutil.TestPlayer;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.SampleScreen;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.Arrays;

import library.LibraryFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The confirm dialog and the work of its modes: deleting songs (with or without their files),
 * removing from and clearing a playlist, deleting a playlist; without data it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;
    private SampleScreen screen;
    /**
     * The manager singleton holds the library that every assertion reads.
     */
    private final MusicManager manager = MusicManager.getInstance();

    @Before
    public void setUp() throws Exception {
        root = folder.newFolder("Music");
        LibraryFixture.writeSongs(root);
        TestPlayer.start(root);
        LibraryFixture.resetClickGuard();
        screen = Robolectric.buildActivity(SampleScreen.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    /**
     * Shows the dialog for a mode with its data, then idles the main looper so the dialog's views
     * exist before the caller uses them.
     */
    private CommonDialog showConfirm(int mode, DialogData data) {
        CommonDialog dialog = CommonDialog.newInstanceWithData(mode, data);
        dialog.show(screen.getSupportFragmentManager(), null);
        idle();
        return dialog;
    }

    @Test
    public void songDeletedThroughItsSheetAndTheConfirmationLeavesWithItsFile() throws Exception {
        Music alpha = song("Alpha");
        // Alpha is queued and playing, so deleting it must also drop it from the player's list.
        AudioController.getInstance().setMusicListAt(manager.getMusicList(-1), 0);
        TestPlayer.settle();
        BottomMusicDialog sheet = showSheet(alpha);
        // Clicks the sheet row whose text is the delete string.
        row(sheet.getDialog().findViewById(R.id.bottom_menu_recycler), R.id.menu_item_text, screen.getString(R.string.delete)).performClick();
        idle();
        CommonDialog confirm = null;
        // The sheet opens the confirm dialog itself, so it is found among the fragments, and the
        // last CommonDialog wins.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonDialog) confirm = (CommonDialog) fragment;
        }
        assertNotNull(confirm);
        Dialog dialog = confirm.getDialog();
        assertEquals(screen.getString(R.string.delete_file_tip, "Alpha"), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The extra row is shown for a single song. Clicking it once makes OK delete the file too,
        // while the test further down leaves it alone and the file stays.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_commen_extra_layout).getVisibility());
        dialog.findViewById(R.id.dialog_commen_extra_layout).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();

        File file = new File(alpha.getPath());
        // Deletion finishes later, so each effect is awaited in turn: the file, the library list,
        // then the player's list.
        TestPlayer.waitFor(() -> !file.exists());
        TestPlayer.waitFor(() -> !titles(manager.getMusicList(-1)).contains("Alpha"));
        // A song deleted together with its file is not kept in the -15 list, where restorable
        // songs go.
        assertFalse(titles(manager.getMusicList(-15)).contains("Alpha"));
        TestPlayer.waitFor(() -> !titles(AudioController.getInstance().getMusicList(false)).contains("Alpha"));
    }

    /**
     * Opens the song's sheet for the songs set and returns the last BottomMusicDialog found in the
     * fragment manager.
     */
    private BottomMusicDialog showSheet(Music music) {
        BottomMusicDialog.newInstance(music, MusicSetUtil.songsSet(screen)).show(screen.getSupportFragmentManager(), null);
        idle();
        BottomMusicDialog sheet = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomMusicDialog) sheet = (BottomMusicDialog) fragment;
        }
        return sheet;
    }

    @Test
    public void aSongIsSharedFromItsSheetWhileNothingIsQueued() throws Exception {
        Music alpha = song("Alpha");
        // The queue is empty, so sharing must work without the player.
        assertEquals(0, AudioController.getInstance().getQueueSize());
        // Share hands the chooser the song's media-store address.
        showSheet(alpha).getDialog().findViewById(R.id.bottom_music_share).performClick();
        // The started activity is the chooser, and the real send intent rides inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, alpha.getMediaId()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void songDeletedWithoutItsFileCanStillBeRestored() throws Exception {
        Music beta = song("Beta");
        // Mode 1 with the extra row left alone removes the song from the library but not from
        // disk.
        CommonDialog confirm = showConfirm(1, new DialogData().setMusic(beta));
        confirm.getDialog().findViewById(R.id.dialog_button_ok).performClick();

        TestPlayer.waitFor(() -> !titles(manager.getMusicList(-1)).contains("Beta"));
        assertTrue(new File(beta.getPath()).exists());
        // Beta is then the only song in the -15 list.
        assertEquals(Arrays.asList("Beta"), titles(manager.getMusicList(-15)));
    }

    @Test
    public void songsLeaveAPlaylistAndTheClearedPlaylistIsEmpty() throws Exception {
        MusicSet list = manager.createSet("Road");
        manager.addMusicsToSet(Arrays.asList(song("Alpha"), song("Beta"), song("Gamma")), list);

        // Mode 2 with both a song and a playlist removes only that song from the playlist.
        showConfirm(2, new DialogData().setMusic(song("Beta")).setMusicSet(list)).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Alpha and Gamma keep their order.
        TestPlayer.waitFor(() -> titles(manager.getMusicList(list)).equals(Arrays.asList("Alpha", "Gamma")));
        // Only the playlist lost it.
        assertTrue(titles(manager.getMusicList(-1)).contains("Beta"));

        // Mode 4 empties the playlist but keeps it, so one playlist remains.
        showConfirm(4, new DialogData().setMusicSet(list)).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        TestPlayer.waitFor(() -> manager.getMusicList(list).isEmpty());
        assertEquals(1, manager.getPlaylists(false).size());

        // Mode 3 deletes the playlist itself.
        showConfirm(3, new DialogData().setMusicSet(list)).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        TestPlayer.waitFor(() -> manager.getPlaylists(false).isEmpty());
    }

    @Test
    public void removingFromFavouritesUnmarksTheSongs() throws Exception {
        Music gamma = song("Gamma");
        // Set 1 is the favourites set, so adding Gamma marks it as a favourite.
        manager.addMusicToSet(gamma.getId(), 1);
        MusicSet favourites = MusicSetUtil.favoriteSet(screen);
        showConfirm(2, new DialogData().setMusic(song("Gamma")).setMusicSet(favourites)).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        TestPlayer.waitFor(() -> manager.getMusicList(1).isEmpty());
        // The song is looked up again so the favourite flag is read fresh.
        assertFalse(song("Gamma").isFavorite());
    }

    @Test
    public void withoutDataTheDialogClosesAtOnce() {
        // newInstance carries no data, so the dialog removes itself once shown and is no longer
        // added after idling.
        CommonDialog dialog = CommonDialog.newInstance(1);
        dialog.show(screen.getSupportFragmentManager(), null);
        idle();
        assertFalse(dialog.isAdded());
    }
}
