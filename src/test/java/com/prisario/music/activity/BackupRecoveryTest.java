/*
 * Tests backup and restore of playlists and favourites against two generated songs. The first test
 * builds a playlist and a favourite, writes a single backup, removes both, then opens the restore
 * dialog on a host screen, picks that backup and polls until the data comes back. The second test
 * passes an empty file straight to the restore call.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import audio.effect.music.equalizer.musicplayer.R;

import app.backup.BackupManager;
import app.data.MusicManager;
import app.dialog.BaseDialog;
import app.dialog2.BackupRecoveryDialog;
import app.musicutil.TestPlayer;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/**
 * Playlists backed up, then one deleted and the favourites emptied, come back from the backup
 * picked in the restore dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRecoveryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestSongs.write(new File(root, "b.wav"), 4000, "Beta", "Bob", "Second", "Pop");
        TestPlayer.start(root);
    }

    @After
    public void tearDown() throws Exception {
        // Open dialogs are kept in a static registry; none may reach the next test's dismissAll.
        BaseDialog.dismissAll();
        TestPlayer.stop();
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    @Test
    public void deletedPlaylistComesBackFromTheBackup() throws Exception {
        MusicManager manager = MusicManager.getInstance();
        List<Music> songs = manager.getMusicList(-1);
        MusicSet road = manager.createSet("Road");
        // Songs are added Beta first, then Alpha, so the restored order shows the backup keeps the
        // set's own order rather than library order.
        manager.addMusicsToSet(Arrays.asList(songs.get(1), songs.get(0)), road);
        // Alpha also goes into list 1, which is emptied below and read back after the restore.
        manager.addMusicToSet(songs.get(0).getId(), 1);
        assertTrue(BackupManager.backup(RuntimeEnvironment.getApplication()));
        // Exactly one backup exists, so the restore dialog should list a single entry.
        assertEquals(1, BackupManager.listBackupFiles().size());

        manager.deleteMusicSet(road);
        manager.removeMusicFromSet(songs.get(0).getId(), 1);
        // The playlist and Alpha's entry in list 1 are both gone before the restore, so anything
        // found afterwards came from the backup.
        assertTrue(manager.getPlaylists(false).isEmpty());

        ActivityHiddenFolders host = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        BackupRecoveryDialog.newInstance().show(host.getSupportFragmentManager(), null);
        // Idling lets the dialog's fragment transaction commit before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        ListView list = dialog.getDialog().findViewById(R.id.music_add_listview);
        // The dialog loads the backup list asynchronously.
        TestPlayer.waitFor(() -> list.getAdapter().getCount() == 1);
        // performItemClick needs a row view, so one is made from the adapter for position 0, the
        // only backup.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The restore runs in the background, so the test polls until the playlist is back.
        TestPlayer.waitFor(() -> manager.getPlaylists(false).size() == 1);
        MusicSet restored = manager.getPlaylists(false).get(0);
        assertEquals("Road", restored.getName());
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(manager.getMusicList(restored)));
        assertEquals(Arrays.asList("Alpha"), titles(manager.getMusicList(1)));
    }

    @Test
    public void aBrokenBackupRestoresNothing() throws Exception {
        // newFile creates an empty file; restoreBackup returns false for it and no playlist
        // appears.
        File bad = folder.newFile("bad.json");
        assertTrue(!BackupManager.restoreBackup(RuntimeEnvironment.getApplication(), bad));
        assertTrue(MusicManager.getInstance().getPlaylists(false).isEmpty());
    }
}
