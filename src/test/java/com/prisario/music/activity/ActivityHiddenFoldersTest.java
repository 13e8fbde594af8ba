/*
 * Exercises the hidden-folder picker and the hidden list against three generated songs, Alpha and
 * Beta under Rock and Gamma under Jazz, each written with its own other tags. The picker lists
 * folders first, and its menu switch turns it into a song list with a search box. A row click
 * selects an item, and confirm applies the hiding and finishes the picker. The test then checks
 * the library lists, the queue and the hidden list, which stays open the whole time; pressing show
 * on a hidden row brings the songs and sets back.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.data.MusicManager;
import app.musicutil.AudioController;
import app.musicutil.TestPlayer;
import app.util.ClickGuard;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.lang.reflect.Field;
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

/**
 * Hiding a folder or a song in the picker takes its songs out of every list and the queue; showing
 * it again in the hidden list brings them back.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHiddenFoldersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept as a field so the expected Jazz folder path can be built from it.
     */
    private File root;
    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        root = folder.newFolder("Music");
        TestSongs.write(new File(root, "Rock/a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestSongs.write(new File(root, "Rock/b.wav"), 4000, "Beta", "Bob", "Second", "Pop");
        TestSongs.write(new File(root, "Jazz/c.wav"), 4000, "Gamma", "Cid", "Third", "Jazz");
        controller = TestPlayer.start(root);
        // Queues all three songs so the tests can check that hidden songs also leave the
        // controller's queue.
        controller.setMusicListAt(MusicManager.getInstance().getMusicList(-1), 0);
        TestPlayer.settle();
        // The confirm button ignores a tap within half a second of the last accepted one, which
        // ClickGuard keeps from an earlier test while the clock starts again.
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // At -1000, a click at clock time 0 is already 1000 ms past the stored time, well outside
        // the half-second window.
        lastClick.setLong(null, -1000);
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    @Test
    public void hiddenFolderLeavesEveryListAndComesBack() throws Exception {
        // The hidden list stays open under the picker and follows the change at once.
        ActivityHiddenFolders hidden = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        RecyclerView hiddenList = hidden.findViewById(R.id.recyclerview);
        // Nothing is hidden yet, so the hidden list starts empty.
        assertEquals(0, hiddenList.getAdapter().getItemCount());
        ActivityHiddenFoldersAdd picker = Robolectric.buildActivity(ActivityHiddenFoldersAdd.class).setup().get();
        RecyclerView pickList = picker.findViewById(R.id.recyclerview);
        // The picker loads asynchronously; its two rows are the Rock and Jazz folders.
        TestPlayer.waitFor(() -> pickList.getAdapter().getItemCount() == 2);
        // Confirm is hidden while nothing is selected; the test clicks it only after selecting
        // Rock.
        assertEquals(View.GONE, picker.findViewById(R.id.button_confirm).getVisibility());
        View rock = rowWithText(pickList, "Rock");
        rock.performClick();
        picker.findViewById(R.id.button_confirm).performClick();
        TestPlayer.waitFor(picker::isFinishing);

        MusicManager manager = MusicManager.getInstance();
        // Hiding Rock removes Alpha and Beta, so each list checked here keeps only what Gamma was
        // written with: its title, Third, Cid, Jazz and the Jazz folder path.
        assertEquals(Arrays.asList("Gamma"), titles(manager.getMusicList(-1)));
        assertEquals(Arrays.asList("Third"), names(manager.getMusicSets(-5)));
        assertEquals(Arrays.asList("Cid"), names(manager.getMusicSets(-4)));
        assertEquals(Arrays.asList("Jazz"), names(manager.getMusicSets(-8)));
        assertEquals(Arrays.asList(new File(root, "Jazz").getPath()), names(manager.getMusicSets(-6)));
        TestPlayer.settle();
        assertEquals(Arrays.asList("Gamma"), titles(controller.getMusicList(false)));

        // The hidden list updates without being rebuilt and reaches one row, for Rock.
        TestPlayer.waitFor(() -> hiddenList.getAdapter().getItemCount() == 1);
        // Showing Rock again brings back all three songs, both folders and all three sets keyed
        // -5.
        Rows.row(hiddenList, 0).findViewById(R.id.hidden_item_show).performClick();
        TestPlayer.waitFor(() -> manager.getMusicList(-1).size() == 3);
        TestPlayer.waitFor(() -> hiddenList.getAdapter().getItemCount() == 0);
        assertEquals(2, manager.getMusicSets(-6).size());
        assertEquals(3, manager.getMusicSets(-5).size());
    }

    @Test
    public void songModeFiltersByKeywordAndHidesTheSong() throws Exception {
        ActivityHiddenFoldersAdd picker = Robolectric.buildActivity(ActivityHiddenFoldersAdd.class).setup().get();
        RecyclerView pickList = picker.findViewById(R.id.recyclerview);
        TestPlayer.waitFor(() -> pickList.getAdapter().getItemCount() == 2);
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        // The switch changes the picker from two folder rows to three song rows.
        toolbar.getMenu().performIdentifierAction(R.id.menu_switch, 0);
        TestPlayer.waitFor(() -> pickList.getAdapter().getItemCount() == 3);
        EditText search = picker.findViewById(R.id.search_edit_text);
        assertEquals(View.VISIBLE, ((View) search.getParent()).getVisibility());
        // The filter ignores case and matches part of a title, so BET finds only Beta; the count
        // is checked at once, without waiting.
        search.setText("BET");
        assertEquals(1, pickList.getAdapter().getItemCount());
        Rows.row(pickList, 0).performClick();
        picker.findViewById(R.id.button_confirm).performClick();
        TestPlayer.waitFor(picker::isFinishing);

        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(MusicManager.getInstance().getMusicList(-1)));
        // The hidden song now appears in the list keyed -18 and nowhere else among these.
        assertEquals(Arrays.asList("Beta"), titles(MusicManager.getInstance().getMusicList(-18)));
        TestPlayer.settle();
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(controller.getMusicList(false)));
    }

    /**
     * Scans the rows by their title text and fails the test, naming the text, when no row matches,
     * so it never returns null.
     */
    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Rows.row(list, i);
            if (text.equals(((TextView) row.findViewById(R.id.select_item_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Keeps titles in list order, so the assertions check order as well as content.
     */
    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    private static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) names.add(set.getName());
        return names;
    }
}
