/*
 * Checks every sort sheet and both sort popups against the library that LibraryFixture writes into
 * a temporary Music folder and TestPlayer starts from. choose opens a fresh sheet on a
 * SampleScreen, taps the row showing a given string resource and checks that the sheet went away.
 * Each test then reads the list back from MusicManager and compares it with an expected order.
 * Where ties make a fixed list fragile, it checks with assertSortedBy instead. Choices in one test
 * run in sequence on the same library, so the reverse rows reverse whatever order the step before
 * them left.
 */
package app.dialog2;

import static library.LibraryFixture.idle;
import static library.LibraryFixture.names;
import static library.LibraryFixture.row;
import static library.LibraryFixture.song;
import static library.LibraryFixture.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.common.MusicPreferences;
import app.data.MusicManager;
import app.musicutil.TestPlayer;
import app.popup.MusicSetSortMenu;
import app.popup.TempoNative;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.SampleScreen;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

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
 * Every order of every sort sheet (and of the sort popups) re-sorts its list: the choice is stored
 * in MusicPreferences and the library gives the list in that order.
 */
@RunWith(RobolectricTestRunner.class)
public class SortOrdersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SampleScreen screen;
    /**
     * The shared manager that the sheets change and the assertions read.
     */
    private final MusicManager manager = MusicManager.getInstance();

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        LibraryFixture.writeSongs(root);
        // The library is loaded from root here, and tearDown stops the player again.
        TestPlayer.start(root);
        screen = Robolectric.buildActivity(SampleScreen.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    /**
     * Opens a new sheet and taps its row of the title.
     */
    private void choose(Supplier<SortDialog> sheet, int title) {
        // Each call gets its own sheet from the supplier rather than showing the previous one
        // again.
        SortDialog dialog = sheet.get();
        dialog.show(screen.getSupportFragmentManager(), null);
        // Idling lets the sheet build its list before the row is looked up.
        idle();
        RecyclerView list = dialog.getDialog().findViewById(R.id.bottom_menu_recycler);
        // The row is matched by the text in its menu_item_text view, so the title resource must
        // match what the sheet shows.
        row(list, R.id.menu_item_text, screen.getString(title)).performClick();
        idle();
        // Either state shows the tap dismissed the sheet: it may still be removing or already be
        // gone.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    /**
     * Checks that list is ordered by key without fixing how ties fall. It reads the keys in list
     * order, sorts a copy (reversed when reverse is set) and requires the two lists to be equal.
     * For years 2001, 1999, 2001 the copy becomes 1999, 2001, 2001, so the check fails; for 1999,
     * 2001, 2001 it passes whichever items share 2001.
     */
    private static <T> void assertSortedBy(List<T> list, Function<T, Comparable> key, boolean reverse) {
        List<Comparable> keys = new ArrayList<>();
        for (T item : list) keys.add(key.apply(item));
        List<Comparable> sorted = new ArrayList<>(keys);
        Collections.sort(sorted);
        if (reverse) Collections.reverse(sorted);
        assertEquals(sorted, keys);
    }

    @Test
    public void albumSheetSortsAlbums() {
        Supplier<SortDialog> sheet = SongSortDialog::create;
        choose(sheet, R.string.sort_title_reverse);
        assertEquals(Arrays.asList("Third", "Second", "Fourth", "First"), names(manager.getMusicSets(-5)));
        choose(sheet, R.string.sort_title);
        assertEquals(Arrays.asList("First", "Fourth", "Second", "Third"), names(manager.getMusicSets(-5)));
        choose(sheet, R.string.sort_year);
        // Years may tie, so only the ordering is checked, plus that Third comes last.
        assertSortedBy(manager.getMusicSets(-5), MusicSet::getYear, false);
        assertEquals("Third", manager.getMusicSets(-5).get(3).getName());
        choose(sheet, R.string.sort_artist);
        assertSortedBy(manager.getMusicSets(-5), MusicSet::getArtist, false);
        choose(sheet, R.string.sort_track_number);
        // For this row only the stored preference is checked, which reads music_count.
        assertEquals("music_count", MusicPreferences.getInstance().getAlbumSortStyle());
        choose(sheet, R.string.sort_add_time);
        // Add time gives Fourth, Second, Third, First; reverse_all then turns that exact list
        // around.
        assertEquals(Arrays.asList("Fourth", "Second", "Third", "First"), names(manager.getMusicSets(-5)));
        choose(sheet, R.string.sort_reverse_all);
        assertEquals(Arrays.asList("First", "Third", "Second", "Fourth"), names(manager.getMusicSets(-5)));
    }

    @Test
    public void artistSheetSortsArtists() {
        Supplier<SortDialog> sheet = ArtistSortDialog::create;
        choose(sheet, R.string.sort_title_reverse);
        assertEquals(Arrays.asList("Cid", "Bob", "Ann"), names(manager.getMusicSets(-4)));
        choose(sheet, R.string.sort_title);
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), names(manager.getMusicSets(-4)));
        choose(sheet, R.string.sort_track_number);
        assertSortedBy(manager.getMusicSets(-4), MusicSet::getMusicCount, false);
        // Ann comes last of the three by track count and again by album number; reverse_all then
        // moves it to the front.
        assertEquals("Ann", manager.getMusicSets(-4).get(2).getName());
        choose(sheet, R.string.sort_album_number);
        assertEquals("Ann", manager.getMusicSets(-4).get(2).getName());
        choose(sheet, R.string.sort_reverse_all);
        assertEquals("Ann", manager.getMusicSets(-4).get(0).getName());
    }

    @Test
    public void genreSheetSortsGenres() {
        Supplier<SortDialog> sheet = GenreSortDialog::newInstance;
        choose(sheet, R.string.sort_title_reverse);
        assertEquals(Arrays.asList("Rock", "Pop", "Jazz"), names(manager.getMusicSets(-8)));
        choose(sheet, R.string.sort_title);
        assertEquals(Arrays.asList("Jazz", "Pop", "Rock"), names(manager.getMusicSets(-8)));
        choose(sheet, R.string.sort_track_number);
        assertEquals("Jazz", manager.getMusicSets(-8).get(2).getName());
        choose(sheet, R.string.sort_reverse_all);
        assertEquals("Jazz", manager.getMusicSets(-8).get(0).getName());
    }

    @Test
    public void folderSheetSortsFolders() {
        Supplier<SortDialog> sheet = PlaylistSortDialog::create;
        choose(sheet, R.string.sort_title_reverse);
        // Folder set names are paths, so only the last path part is compared.
        assertEquals("Rock", new File(manager.getMusicSets(-6).get(0).getName()).getName());
        choose(sheet, R.string.sort_title);
        assertEquals("Jazz", new File(manager.getMusicSets(-6).get(0).getName()).getName());
        choose(sheet, R.string.sort_add_time);
        assertEquals("Jazz", new File(manager.getMusicSets(-6).get(0).getName()).getName());
        choose(sheet, R.string.sort_reverse_all);
        assertEquals("Rock", new File(manager.getMusicSets(-6).get(0).getName()).getName());
        choose(sheet, R.string.sort_track_number);
        // As with albums, only the stored style is checked for this row, here amount.
        assertEquals("amount", MusicPreferences.getInstance().getFolderSortStyle());
    }

    @Test
    public void playlistSheetSortsPlaylists() {
        // Created in the order B, A, C so that add time order differs from title order.
        MusicSet b = manager.createSet("B list");
        MusicSet a = manager.createSet("A list");
        MusicSet c = manager.createSet("C list");
        // Counts of 1 for A, 2 for B and 3 for C make the track-number order A, B, C.
        manager.addMusicsToSet(Arrays.asList(song("Alpha"), song("Beta")), b);
        manager.addMusicsToSet(Arrays.asList(song("Alpha")), a);
        manager.addMusicsToSet(Arrays.asList(song("Alpha"), song("Beta"), song("Gamma")), c);
        Supplier<SortDialog> sheet = PlaylistSortDialog2::newInstance;
        choose(sheet, R.string.sort_title);
        assertEquals(Arrays.asList("A list", "B list", "C list"), names(manager.getPlaylists(false)));
        choose(sheet, R.string.sort_title_reverse);
        assertEquals(Arrays.asList("C list", "B list", "A list"), names(manager.getPlaylists(false)));
        choose(sheet, R.string.sort_track_number);
        assertEquals(Arrays.asList("A list", "B list", "C list"), names(manager.getPlaylists(false)));
        choose(sheet, R.string.sort_add_time);
        // Add time gives creation order B, A, C, which reverse_all then turns into C, A, B.
        assertEquals(Arrays.asList("B list", "A list", "C list"), names(manager.getPlaylists(false)));
        choose(sheet, R.string.sort_reverse_all);
        assertEquals(Arrays.asList("C list", "A list", "B list"), names(manager.getPlaylists(false)));
        choose(sheet, R.string.sort_default);
        // The favourites stay first; the playlists follow in their stored order.
        List<MusicSet> withFavourites = manager.getPlaylists(true);
        assertEquals(1, withFavourites.get(0).getId());
        // subList(1, 4) skips the first entry and takes the three created lists.
        assertEquals(Arrays.asList("B list", "A list", "C list"), names(withFavourites.subList(1, 4)));
    }

    @Test
    public void songSheetSortsTheSongsOfASet() {
        MusicSet all = new MusicSet(-1);
        Supplier<SortDialog> sheet = () -> MusicSetSortDialog.newInstance(all);
        choose(sheet, R.string.sort_title);
        // Titles ascending; the later rows give fixed orders from the fixture's album, folder, add
        // time and size values.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"), titles(manager.getMusicList(all)));
        choose(sheet, R.string.sort_title_reverse);
        assertEquals(Arrays.asList("Gamma", "Delta", "Beta", "Alpha"), titles(manager.getMusicList(all)));
        choose(sheet, R.string.sort_year);
        assertSortedBy(manager.getMusicList(all), Music::getYear, false);
        choose(sheet, R.string.sort_artist);
        assertSortedBy(manager.getMusicList(all), Music::getArtist, false);
        choose(sheet, R.string.sort_album);
        assertEquals(Arrays.asList("Alpha", "Delta", "Beta", "Gamma"), titles(manager.getMusicList(all)));
        choose(sheet, R.string.sort_folder);
        assertEquals(Arrays.asList("Gamma", "Delta", "Alpha", "Beta"), titles(manager.getMusicList(all)));
        choose(sheet, R.string.sort_add_time);
        assertEquals(Arrays.asList("Delta", "Beta", "Gamma", "Alpha"), titles(manager.getMusicList(all)));
        choose(sheet, R.string.sort_size);
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta", "Delta"), titles(manager.getMusicList(all)));
        choose(sheet, R.string.sort_reverse);
        // sort_reverse flips the size order Alpha, Gamma, Beta, Delta chosen just before.
        assertEquals(Arrays.asList("Delta", "Beta", "Gamma", "Alpha"), titles(manager.getMusicList(all)));
        choose(sheet, R.string.sort_random);
        // A random order cannot be checked item by item, so only the count of four and the stored
        // style are checked.
        assertEquals(4, manager.getMusicList(all).size());
        assertEquals("sort", MusicPreferences.getInstance().getSortStyle(-1));
    }

    @Test
    public void sortingAPlaylistStoresItsNewOrder() throws Exception {
        MusicSet list = manager.createSet("Road");
        manager.addMusicsToSet(Arrays.asList(song("Gamma"), song("Alpha"), song("Beta")), list);
        choose(() -> MusicSetSortDialog.newInstance(list), R.string.sort_title);
        // waitFor polls until the list read from the manager is in title order, rather than
        // checking it once right after the tap.
        TestPlayer.waitFor(() -> titles(manager.getMusicList(list)).equals(Arrays.asList("Alpha", "Beta", "Gamma")));
    }

    @Test
    public void sortPopupsStoreTheirOrder() {
        // The album popup is anchored on bottom_menu_label; its year row must sort
        // getMusicSets(-5) just as the sheet does.
        TempoNative albums = new TempoNative(screen);
        albums.show(screen.findViewById(R.id.bottom_menu_label));
        LibraryFixture.popupRow(screen.getString(R.string.sort_year)).performClick();
        assertSortedBy(manager.getMusicSets(-5), MusicSet::getYear, false);

        MusicSet all = new MusicSet(-1);
        // The song popup for the same set must give the same descending titles as the sheet's
        // title_reverse row.
        MusicSetSortMenu songs = new MusicSetSortMenu(screen, all);
        songs.show(screen.findViewById(R.id.bottom_menu_label));
        LibraryFixture.popupRow(screen.getString(R.string.sort_title_reverse)).performClick();
        assertEquals(Arrays.asList("Gamma", "Delta", "Beta", "Alpha"), titles(manager.getMusicList(all)));
    }
}
