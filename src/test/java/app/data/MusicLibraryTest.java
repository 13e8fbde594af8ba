/*
 * Writes a small folder of tagged WAV files, puts a test media store over it, then drives
 * MusicLoader.scan and the MusicManager singleton to check the library they build. Sets are asked
 * for by type numbers whose results show in the assertions: -1 all songs, -4 artists, -5 albums,
 * -6 folders, -8 genres, -14 hidden folders, -13 rated songs, -11 played songs, 1 favourites, and
 * larger ids for playlists. Helpers turn lists into titles or name:count strings, so order and
 * counts are compared in one assertion. Tests cover the scan, playlists, favourites, ratings,
 * hiding a folder and a rescan after a file is deleted.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.loader.MusicLoader;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;
import mediastore.MediaStoreSetup;
import mediastore.TestSongs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library as the app fills it: the scan of a folder of audio files through the media store,
 * then the sets, playlists, favourites and hidden folders the library gives.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;
    /**
     * Kept so the rescan test can update the media store after deleting a file.
     */
    private MediaStoreProvider provider;

    /**
     * Rock/ holds Alpha (Ann, First, Rock) and Beta (Bob, Second, Pop), Jazz/ holds Gamma (Ann,
     * Third, Jazz), Hidden/ holds Delta (Dan, Fourth, Rock); Rock/short.wav is too small for the
     * default scan settings (below 50 KB).
     */
    @Before
    public void setUp() throws Exception {
        root = folder.newFolder("Music");
        song(new File(root, "Rock/a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        song(new File(root, "Rock/b.wav"), 4000, "Beta", "Bob", "Second", "Pop");
        song(new File(root, "Jazz/c.wav"), 5000, "Gamma", "Ann", "Third", "Jazz");
        song(new File(root, "Hidden/d.wav"), 4000, "Delta", "Dan", "Fourth", "Rock");
        song(new File(root, "Rock/short.wav"), 1000, "Short", "Ann", "First", "Rock");
        // Indexes the folder in the media store that the loader reads.
        provider = MediaStoreSetup.install(root);
    }

    /**
     * Writes a WAV file of the given length in ms with title, artist, album and genre tags.
     */
    private static void song(File file, int ms, String title, String artist, String album, String genre) throws Exception {
        TestSongs.write(file, ms, title, artist, album, genre);
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    private static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        // Gives name:count, for example "Ann:2" for an artist with two songs.
        for (MusicSet set : sets) names.add(set.getName() + ":" + set.getMusicCount());
        return names;
    }

    private String path(String name) {
        return new File(root, name).getAbsolutePath();
    }

    /**
     * Finds a song by title in the full list, or returns null. Calling it again after a change
     * reads the current state.
     */
    private Music song(String title) {
        for (Music music : MusicManager.getInstance().getMusicList(-1)) {
            if (music.getTitle().equals(title)) return music;
        }
        return null;
    }

    /**
     * A hidden-folder set has type -14, the folder path as its name and a count of 0.
     */
    private static MusicSet hiddenFolder(String path) {
        return new MusicSet(-14, path, 0);
    }

    @Test
    public void scanGivesSongsAlbumsArtistsGenresAndFoldersWithoutTheHiddenFolder() {
        MusicManager manager = MusicManager.getInstance();
        // Hiding before the scan keeps Delta out of the visible sets.
        manager.setHidden(hiddenFolder(path("Hidden")), true);

        // Four files pass the size check and short.wav does not, so the scan reports 4 even though
        // Delta is hidden.
        assertEquals(4, MusicLoader.getInstance().scan());

        List<Music> songs = manager.getMusicList(-1);
        // Songs come in title order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(songs));
        assertEquals(4000, songs.get(0).getDuration());
        assertEquals(path("Rock"), songs.get(0).getFolder());
        // Albums by name, each with its song count.
        assertEquals(Arrays.asList("First:1", "Second:1", "Third:1"), names(manager.getMusicSets(-5)));
        assertEquals(Arrays.asList("Ann:2", "Bob:1"), names(manager.getMusicSets(-4)));
        // Ann's two songs lie on two albums, First and Third.
        assertEquals(2, manager.getMusicSets(-4).get(0).getAlbumCount());
        assertEquals(Arrays.asList("Jazz:1", "Pop:1", "Rock:1"), names(manager.getMusicSets(-8)));
        // Folders appear as full paths. Rock holds two songs because short.wav was skipped.
        assertEquals(Arrays.asList(path("Jazz") + ":1", path("Rock") + ":2"), names(manager.getMusicSets(-6)));
        // The hidden folder is still listed under -14 with its one song.
        assertEquals(Arrays.asList(path("Hidden") + ":1"), names(manager.getMusicSets(-14)));
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(manager.getMusicList(manager.findMusicSet(-4, "Ann"))));
        // The count leaves out the hidden song.
        assertEquals(3, manager.getMusicCount(-1));
    }

    @Test
    public void playlistIsCreatedFilledReorderedEmptiedAndDeleted() {
        MusicLoader.getInstance().scan();
        MusicManager manager = MusicManager.getInstance();
        Music alpha = song("Alpha");
        Music beta = song("Beta");

        MusicSet list = manager.createSet("Road");
        // Playlist ids start above 1, the favourites id.
        assertTrue(list.getId() > 1);
        assertTrue(manager.containsSetName("Road"));
        assertTrue(manager.addMusicsToSet(Arrays.asList(alpha, beta), list));
        // Nothing new to add.
        assertFalse(manager.addMusicsToSet(Arrays.asList(beta), list));
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(manager.getMusicList(list)));
        // getPlaylists(false) leaves favourites out, while getPlaylists(true) lists it first, as
        // the favourites test shows.
        assertEquals(Arrays.asList("Road:2"), names(manager.getPlaylists(false)));

        // The new order follows the given list, Beta before Alpha.
        manager.updateSortOrder(Arrays.asList(beta, alpha), list.getId());
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(manager.getMusicList(list)));

        manager.removeMusicFromSet(beta.getId(), list.getId());
        assertEquals(Arrays.asList("Alpha"), titles(manager.getMusicList(list)));

        manager.deleteMusicSet(list);
        assertTrue(manager.getPlaylists(false).isEmpty());
        // Once deleted, the set is no longer reported as existing.
        assertFalse(manager.isMusicSetExists(list));
    }

    @Test
    public void favouritesAreSetOneAndMarkTheirSongs() {
        MusicLoader.getInstance().scan();
        MusicManager manager = MusicManager.getInstance();
        Music gamma = song("Gamma");
        assertFalse(gamma.isFavorite());

        // Adding to set 1 marks the song as a favourite. The flag is read from a fresh lookup
        // because gamma was fetched earlier.
        manager.addMusicToSet(gamma.getId(), 1);
        assertEquals(Arrays.asList("Gamma"), titles(manager.getMusicList(1)));
        assertTrue(song("Gamma").isFavorite());
        assertEquals(1, manager.getPlaylists(true).get(0).getId());

        manager.removeMusicFromSet(gamma.getId(), 1);
        assertTrue(manager.getMusicList(1).isEmpty());
        assertFalse(song("Gamma").isFavorite());
    }

    @Test
    public void ratedSongsMakeTheTopRatedSetLatestFirst() {
        MusicLoader.getInstance().scan();
        MusicManager manager = MusicManager.getInstance();
        // No song is rated yet, so the set is empty.
        assertEquals(Arrays.asList(), titles(manager.getMusicList(-13)));
        manager.setRating(song("Beta").getId(), 4);
        // The sleep makes Gamma's rating strictly later, which fixes the newest-first order.
        SystemClock.sleep(10);
        manager.setRating(song("Gamma").getId(), 2);
        assertEquals(Arrays.asList("Gamma", "Beta"), titles(manager.getMusicList(-13)));
        // A rating of 0 takes the song out of the set.
        manager.setRating(song("Gamma").getId(), 0);
        assertEquals(Arrays.asList("Beta"), titles(manager.getMusicList(-13)));
        // Beta keeps its rating of 4 after Gamma's is cleared.
        assertEquals(4, manager.getRating(song("Beta").getId()));
    }

    @Test
    public void hiddenFolderLeavesTheSetsUntilShownAgain() {
        MusicLoader.getInstance().scan();
        MusicManager manager = MusicManager.getInstance();
        assertEquals(4, manager.getMusicCount(-1));

        // Hiding drops Delta from the songs, artists (Dan goes), genres (Rock falls to 1) and
        // folders, and lists it under the hidden folder.
        manager.setHidden(hiddenFolder(path("Hidden")), true);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(manager.getMusicList(-1)));
        assertEquals(Arrays.asList("Ann:2", "Bob:1"), names(manager.getMusicSets(-4)));
        assertEquals(Arrays.asList("Jazz:1", "Pop:1", "Rock:1"), names(manager.getMusicSets(-8)));
        assertEquals(2, manager.getMusicSets(-6).size());
        assertEquals(Arrays.asList("Delta"), titles(manager.getMusicList(manager.getMusicSets(-14).get(0))));

        // Showing the folder again restores all four songs and empties the hidden list.
        manager.setHidden(hiddenFolder(path("Hidden")), false);
        assertEquals(4, manager.getMusicCount(-1));
        assertTrue(manager.getMusicSets(-14).isEmpty());
    }

    @Test
    public void rescanKeepsPlaylistFavouriteAndPlayCountOfSongsThatStay() {
        MusicLoader.getInstance().scan();
        MusicManager manager = MusicManager.getInstance();
        Music alpha = song("Alpha");
        MusicSet list = manager.createSet("Kept");
        manager.addMusicsToSet(Arrays.asList(alpha, song("Beta")), list);
        manager.addMusicToSet(alpha.getId(), 1);
        // Alpha gets a playlist place, the favourite mark and one play before the rescan.
        manager.recordPlay(alpha.getId());

        assertTrue(new File(root, "Rock/b.wav").delete());
        // Rescans the media store so that it forgets b.wav.
        MediaStoreSetup.scan(provider, root);
        // The three remaining files are counted, Delta included, since no folder is hidden here.
        assertEquals(3, MusicLoader.getInstance().scan());

        Music kept = song("Alpha");
        assertNotNull(kept);
        // Alpha keeps its id, and with it its favourite mark, playlist place and play record.
        assertEquals(alpha.getId(), kept.getId());
        assertTrue(kept.isFavorite());
        // Beta leaves the playlist together with its file.
        assertEquals(Arrays.asList("Alpha"), titles(manager.getMusicList(list)));
        assertEquals(Arrays.asList("Alpha"), titles(manager.getMusicList(-11)));
        // Delta shows because no folder is hidden in this test.
        assertEquals(Arrays.asList("Alpha", "Delta", "Gamma"), titles(manager.getMusicList(-1)));
    }
}
