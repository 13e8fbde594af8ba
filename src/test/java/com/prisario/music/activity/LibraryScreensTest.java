/*
 * Tests the screens reached from the main library lists and from search; each test writes its own
 * songs and starts the player itself. Row text is read from laid-out RecyclerView children through
 * texts, and rows are clicked through LibraryFixture.row. After a click that opens a screen, the
 * test reads the intent Robolectric recorded and, where needed, builds that screen from it. After
 * a click that plays, it checks the controller once the player settles.
 */
package com.prisario.music.activity;

import static library.LibraryFixture.idle;
import static library.LibraryFixture.layout;
import static library.LibraryFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import album.fragment.AlbumFragment;
import album.fragment.LocalFragment;

import app.musicutil.AudioController;
import app.musicutil.TestPlayer;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
 * The set screens the main lists open, and search: an album opened from the Albums tab plays the
 * song tapped; search finds songs by part of a title or by artist, and a tap plays or opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned in each test after its songs are written; tearDown stops the player.
     */
    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        // Reset before each test so a click recorded in an earlier test cannot swallow this test's
        // first click.
        LibraryFixture.resetClickGuard();
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    /**
     * Forces a layout first so the children exist, then collects the text of each attached child's
     * textId view; only attached rows are read, and rows without a TextView under that id are
     * skipped.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(textId);
            if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    @Test
    public void albumOpenedFromTheAlbumsTabPlaysItsSecondSong() throws Exception {
        File root = folder.newFolder("Music");
        // Three songs share album Road with track numbers 1 to 3, and one is on Other, so the
        // album should hold exactly three songs in track order.
        LibraryFixture.albumSong(new File(root, "Road/1.wav"), "One", "Ann", "Road", "1");
        LibraryFixture.albumSong(new File(root, "Road/2.wav"), "Two", "Ann", "Road", "2");
        LibraryFixture.albumSong(new File(root, "Road/3.wav"), "Three", "Ann", "Road", "3");
        LibraryFixture.albumSong(new File(root, "Other/4.wav"), "Four", "Bob", "Other", "1");
        controller = TestPlayer.start(root);

        LocalActivity main = Robolectric.buildActivity(LocalActivity.class).setup().get();
        LocalFragment local = (LocalFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        ViewPager2 pager = local.getView().findViewById(R.id.pager);
        // Jumps to page 3 without animation; the loop below expects a resumed AlbumFragment there.
        pager.setCurrentItem(3, false);
        idle();
        AlbumFragment albums = null;
        // Several child fragments can exist at once; only the resumed AlbumFragment is the one on
        // screen.
        for (Fragment fragment : local.getChildFragmentManager().getFragments()) {
            if (fragment instanceof AlbumFragment && fragment.isResumed()) albums = (AlbumFragment) fragment;
        }
        assertNotNull(albums);
        RecyclerView albumList = albums.getView().findViewById(R.id.recyclerview);
        // The albums load asynchronously, so the test polls until Road appears.
        TestPlayer.waitFor(() -> texts(albumList, R.id.music_item_title).contains("Road"));
        row(albumList, R.id.music_item_title, "Road").performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), opened.getComponent().getClassName());
        MusicSet set = opened.getParcelableExtra("KEY_MUSIC_SET");
        // The set passed in the intent carries id -5.
        assertEquals(-5, set.getId());
        ActivityAlbumMusic album = Robolectric.buildActivity(ActivityAlbumMusic.class, opened).setup().get();
        RecyclerView songs = album.findViewById(R.id.recyclerview);
        TestPlayer.waitFor(() -> texts(songs, R.id.music_item_title).size() == 3);
        // The rows come in track order: One, Two, Three.
        assertEquals("[One, Two, Three]", texts(songs, R.id.music_item_title).toString());

        // Tapping the second row plays Two with the whole album of three as the queue.
        row(songs, R.id.music_item_title, "Two").performClick();
        TestPlayer.settle();
        assertEquals("Two", controller.getCurrentMusic().getTitle());
        assertEquals(3, controller.getQueueSize());
    }

    @Test
    public void searchFindsByPartOfATitleAndByArtistAndATapPlaysOrOpens() throws Exception {
        File root = folder.newFolder("Music");
        LibraryFixture.writeSongs(root);
        controller = TestPlayer.start(root);
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        RecyclerView results = search.findViewById(R.id.recyclerview);
        // Waiting for a non-empty result list before typing shows the list has loaded.
        TestPlayer.waitFor(() -> results.getAdapter().getItemCount() > 0);
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        EditText query = null;
        // The query field is found by scanning the toolbar's children for the SearchView.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof SearchView) query = ((SearchView) toolbar.getChildAt(i)).getEditText();
        }
        assertNotNull(query);

        query.setText("lph");
        List<String> found = texts(results, R.id.music_item_title);
        // lph matches only Alpha; the results begin with a header row titled with the songs
        // string, which texts also collects.
        assertEquals("[" + search.getString(R.string.songs) + ", Alpha]", found.toString());

        query.setText("ANN");
        // Upper-case ANN still matches, listing Beta, Delta and an Ann row while leaving out Alpha
        // and Gamma.
        found = texts(results, R.id.music_item_title);
        assertTrue(found.contains("Delta"));
        assertTrue(found.contains("Beta"));
        assertTrue(found.contains("Ann"));
        assertFalse(found.contains("Alpha"));
        assertFalse(found.contains("Gamma"));

        row(results, R.id.music_item_title, "Beta").performClick();
        TestPlayer.settle();
        // Tapping a song row plays that song.
        assertEquals("Beta", controller.getCurrentMusic().getTitle());

        query.setText("seco");
        // A set row opens the album screen with that set in the intent instead of playing
        // anything.
        row(results, R.id.music_item_title, "Second").performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), opened.getComponent().getClassName());
        assertEquals("Second", ((MusicSet) opened.getParcelableExtra("KEY_MUSIC_SET")).getName());

        // A folder opens the folder screen.
        query.setText("jazz");
        row(results, R.id.music_item_title, "Jazz").performClick();
        opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityPlaylistMusic.class.getName(), opened.getComponent().getClassName());
    }
}
