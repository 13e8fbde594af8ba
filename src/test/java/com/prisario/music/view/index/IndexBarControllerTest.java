/*
 * Exercises IndexBarController through its letter building, its static sort-key rules and its data
 * setting, with a real RecyclerIndexBar whose allow-shown flag the last test reads. JUnit builds a
 * fresh instance for each test, so each test gets its own bar and controller.
 */
package com.prisario.music.view.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.common.MusicPreferences;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.PositionMapper;
import model.IndexLetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The index bar of a list: each first letter points at the row of its first item, counted with
 * the rows (headers) the list shows above its data; only lists ordered by a name get letters.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexBarControllerTest {

    private final RecyclerIndexBar indexBar = new RecyclerIndexBar(RuntimeEnvironment.getApplication(), null);
    private final IndexBarController controller = new IndexBarController(new RecyclerView(RuntimeEnvironment.getApplication()), indexBar);

    @Test
    public void lettersPointAtTheFirstRowOfEachLetter() {
        // one header row above the data
        controller.setPositionMapper(new PositionMapper() {
            @Override
            public int toAdapterPosition(int dataPosition) {
                // Data position 0 is adapter row 1; the mapper and its inverse must stay
                // consistent with each other.
                return dataPosition + 1;
            }

            @Override
            public int toDataPosition(int adapterPosition) {
                return adapterPosition - 1;
            }
        });
        // Traced: "2 Become 1" starts with a digit and goes under # at data 0, row 1; "Apple" is
        // data 1, row 2; "avocado" shares A with it, so only the first A is kept; "Banana" at data
        // 3 and "Cherry" at data 4 land on rows 4 and 5.
        List<IndexLetter> letters = controller.buildLetters(Arrays.asList("2 Become 1", "Apple", "avocado", "Banana", "Cherry"));
        List<String> shown = new ArrayList<>();
        for (IndexLetter letter : letters) {
            shown.add(letter.getLetter() + "@" + letter.getPosition());
        }
        assertEquals(Arrays.asList("#@1", "A@2", "B@4", "C@5"), shown);
    }

    @Test
    public void onlyListsOrderedByANameGetLetters() {
        assertEquals("title", IndexBarController.getMusicSortKey(new MusicSet(-1)));
        // playlists keep the user's order
        assertNull(IndexBarController.getMusicSortKey(new MusicSet(5)));
        MusicPreferences.getInstance().setSortStyle(-8, "date");
        assertNull(IndexBarController.getMusicSortKey(new MusicSet(-8)));
        // Sets -8 back to title, because MusicPreferences is a shared instance whose date setting
        // would otherwise reach later tests.
        MusicPreferences.getInstance().setSortStyle(-8, "title");
        // folders are ordered by path
        assertNull(IndexBarController.getSetSortKey(-6));
        assertEquals("name", IndexBarController.getSetSortKey(-4));
    }

    @Test
    public void anEmptyListHidesTheBar() {
        Music music = new Music(1);
        music.setTitle("Song");
        // One titled song under set -1, which the test above shows is sorted by title, lets the
        // bar show; an empty list then turns it off.
        controller.setData(new MusicSet(-1), Arrays.asList(music));
        assertTrue(indexBar.isAllowShown());
        controller.setData(new MusicSet(-1), new ArrayList<>());
        assertFalse(indexBar.isAllowShown());
    }
}
