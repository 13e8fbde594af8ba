/*
 * Drives the shortcut launcher with intents that carry each shortcut action, against a player on
 * three generated songs. The playback actions are only created, not fully set up, and must finish
 * at once while leaving the controller playing. The list actions are fully set up, and the test
 * checks the fragment in the main container. A pinned-set shortcut is made through the app's own
 * helper, read back from the system shortcut manager, and replayed both before and after the set
 * is deleted.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;

import audio.effect.music.equalizer.musicplayer.R;

import album.fragment.AlbumMusicFragment;
import album.fragment.PlaylistMusicFragment;
import album.fragment.SearchFragment;

import app.common.ShortcutUtil;
import app.data.MusicManager;
import app.musicutil.AudioController;
import app.musicutil.TestPlayer;

import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher shortcuts: shuffle all and continue play start playback without a screen; search,
 * recently added and a pinned set open their list; a pinned set that is gone says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityShortcutLauncherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Used only to read the queue and playback state that the shortcut actions leave behind.
     */
    private AudioController controller;
    private Context context;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestSongs.write(new File(root, "b.wav"), 4000, "Beta", "Bob", "Second", "Pop");
        TestSongs.write(new File(root, "c.wav"), 4000, "Gamma", "Cid", "Third", "Jazz");
        controller = TestPlayer.start(root);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    /**
     * Builds an explicit intent to the launcher with the given action, the same shape as a
     * shortcut's intent.
     */
    private static Intent action(Context context, String action) {
        return new Intent(context, ActivityShortcutLauncher.class).setAction(action);
    }

    /**
     * Fully sets up the launcher and, once the player settles, returns the fragment in the main
     * container, or null if there is none.
     */
    private Fragment shown(Intent intent) throws Exception {
        ActivityShortcutLauncher screen = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        TestPlayer.settle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Test
    public void dynamicShortcutsAreTheFourActions() {
        // Registers the dynamic shortcuts, then collects each one's intent action; there are
        // exactly four, one for each action.
        ShortcutUtil.setupDynamicShortcuts(context);
        List<String> actions = new ArrayList<>();
        for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(context)) {
            actions.add(shortcut.getIntent().getAction());
        }
        assertEquals(4, actions.size());
        assertTrue(actions.contains("com.prisario.music.ACTION_SHUFFLE"));
        assertTrue(actions.contains("com.prisario.music.ACTION_PLAY"));
        assertTrue(actions.contains("com.prisario.music.ACTION_RECENT_ADDED"));
        assertTrue(actions.contains("com.prisario.music.ACTION_SEARCH"));
    }

    @Test
    public void shuffleAllPlaysEverySongAndCloses() throws Exception {
        // Only create runs, and finishing is checked right after, so the launcher must close
        // during creation.
        ActivityShortcutLauncher screen = Robolectric.buildActivity(ActivityShortcutLauncher.class,
                action(context, "com.prisario.music.ACTION_SHUFFLE")).create().get();
        assertTrue(screen.isFinishing());
        // The queue fills asynchronously; waiting for three entries shows that every song was
        // queued.
        TestPlayer.waitFor(() -> controller.getMusicList(false).size() == 3);
        TestPlayer.settle();
        assertTrue(controller.isPlaying());
    }

    @Test
    public void continuePlayResumesTheQueue() throws Exception {
        // Queues all songs with Beta at index 1 as current, so finding Beta afterwards shows the
        // queue was resumed, not rebuilt.
        controller.setMusicListAtWithMode(MusicManager.getInstance().getMusicList(-1), 1, 8);
        TestPlayer.settle();
        ActivityShortcutLauncher screen = Robolectric.buildActivity(ActivityShortcutLauncher.class,
                action(context, "com.prisario.music.ACTION_PLAY")).create().get();
        assertTrue(screen.isFinishing());
        TestPlayer.settle();
        assertTrue(controller.isPlaying());
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
    }

    @Test
    public void searchAndRecentlyAddedOpenTheirLists() throws Exception {
        assertTrue(shown(action(context, "com.prisario.music.ACTION_SEARCH")) instanceof SearchFragment);
        // Search opens a SearchFragment and recently added opens a PlaylistMusicFragment; each
        // call builds a new launcher.
        assertTrue(shown(action(context, "com.prisario.music.ACTION_RECENT_ADDED")) instanceof PlaylistMusicFragment);
    }

    @Test
    public void pinnedPlaylistOpensItAndAGoneOneCloses() throws Exception {
        MusicSet road = MusicManager.getInstance().createSet("Road");
        // As the set's "add to home screen" entry does: the icon is the set's artwork, else the
        // default picture.
        ShortcutUtil.addToHomeScreen(Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get(), road);
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // The pin is registered asynchronously, so the test polls the system manager.
        TestPlayer.waitFor(() -> manager.getPinnedShortcuts().size() == 1);
        List<ShortcutInfo> pinned = manager.getPinnedShortcuts();
        Intent intent = pinned.get(0).getIntent();
        assertEquals("com.prisario.music.ACTION_SHORTCUT", intent.getAction());
        // Replaying the pinned intent opens the set's songs in an AlbumMusicFragment.
        assertTrue(shown(intent) instanceof AlbumMusicFragment);

        // Once the set is deleted, the same intent no longer finds it, so the launcher shows the
        // playlist_not_exit toast and finishes.
        MusicManager.getInstance().deleteMusicSet(road);
        ActivityShortcutLauncher screen = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        TestPlayer.waitFor(screen::isFinishing);
        assertEquals(context.getString(R.string.playlist_not_exit), ShadowToast.getTextOfLatestToast());
    }
}
