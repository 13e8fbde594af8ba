/*
 * Exercises the lyric screens against two songs in a temporary folder, plus a .lrc next to the
 * first song and a second unrelated .lrc. setUp installs the folder, scans it and keeps a
 * title-sorted copy of the library list, so index 0 is Alpha and index 1 is Beta in every test.
 * Each test opens a screen with open(), acts on its rows, dialogs or toolbar, then waits on
 * savedLyricPath until the library reports the expected lyric path. row() lays a RecyclerView out
 * at phone size so its rows exist, and findText and findEditText search a dialog's view tree. The
 * last test checks the status-bar lyrics switch and the stored colour.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.Themes;
import com.prisario.music.entity.Music;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lrcserver.LrcServer;
import mediastore.MediaStoreSetup;
import mediastore.TestSongs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.ConfigChangeManager;
import app.data.MusicManager;
import app.loader.MusicLoader;
import app.lyric.LyricUtil;
import app.lyricsearch.LyricSearchManager;
import app.common.MusicPreferences;

/**
 * The lyric file screens: picking a local .lrc for a song, renaming one (the songs using it
 * follow), typing lyrics in, downloading them from the lyric server, and the status-bar lyrics
 * switch.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The folder holding the songs and .lrc files; the expected lyric paths are built from it.
     */
    private File root;
    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", null, null, null);
        TestSongs.write(new File(root, "b.wav"), 4000, "Beta", null, null, null);
        // a.lrc shares its base name with a.wav, and the first test expects it to be the file
        // already in use.
        write(new File(root, "a.lrc"), "[00:01.00]beside\n");
        write(new File(root, "other.lrc"), "[00:01.00]other\n");
        MediaStoreSetup.install(root);
        MusicLoader.getInstance().scan();
        // The list is copied into a new ArrayList before sorting, so the library's own list keeps
        // its order while the test gets a fixed title order.
        songs = new ArrayList<>(MusicManager.getInstance().getMusicList(-16));
        songs.sort(Comparator.comparing(Music::getTitle));
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The song is looked up again by id in the library's current list, so the result reflects what
     * the library holds now; the method returns null when no song has that id.
     */
    private static String savedLyricPath(Music music) {
        for (Music m : MusicManager.getInstance().getMusicList(-16)) {
            if (m.getId() == music.getId()) {
                return m.getLyricPath();
            }
        }
        return null;
    }

    /**
     * setClass writes the component into the given intent, so callers only need to add extras.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * The list is measured and laid out at 1080×1920 first, because a RecyclerView that has never
     * been laid out has no view holders and the .itemView access would throw.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The search is depth first and the first match wins; unlike the helpers in the launcher test,
     * it does not skip hidden views.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPickedLocalLrcBecomesTheSongsLyricsAndFollowsItsRename() throws Exception {
        Music alpha = songs.get(0);
        ActivityLyricList list = open(ActivityLyricList.class, new Intent().putExtra("music", alpha));
        RecyclerView files = list.findViewById(R.id.lyric_file_list);
        // The wait ends once both .lrc files in the folder are listed.
        Themes.idleUntil(() -> files.getAdapter().getItemCount() == 2);
        assertEquals(2, files.getAdapter().getItemCount());
        // The file beside the song is the one in use.
        assertTrue(row(files, 0).isSelected());

        // Choosing the second file makes it Alpha's lyric and, as checked below, finishes the
        // screen.
        row(files, 1).performClick();
        String other = new File(root, "other.lrc").getAbsolutePath();
        Themes.idleUntil(() -> other.equals(savedLyricPath(alpha)));
        assertEquals(other, savedLyricPath(alpha));
        assertTrue(list.isFinishing());

        // Renamed from the list: the song now uses the new name.
        list = open(ActivityLyricList.class, new Intent().putExtra("music", alpha));
        RecyclerView files2 = list.findViewById(R.id.lyric_file_list);
        Themes.idleUntil(() -> files2.getAdapter().getItemCount() == 2);
        row(files2, 1).performLongClick();
        // Idling runs the pending fragment transaction, so the menu dialog exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is taken as the first fragment in the manager.
        DialogFragment menu = (DialogFragment) list.getSupportFragmentManager().getFragments().get(0);
        menu.getDialog().findViewById(R.id.lyric_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View renameDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText name = (EditText) findEditText(renameDialog);
        // The field starts with the file name without its .lrc extension.
        assertEquals("other", name.getText().toString());
        name.setText("renamed");
        findText(renameDialog, "OK").performClick();
        // The typed name gets .lrc appended in the same folder, so "renamed" becomes renamed.lrc;
        // the old file must be gone and the song must point at the new one.
        String renamed = new File(root, "renamed.lrc").getAbsolutePath();
        Themes.idleUntil(() -> renamed.equals(savedLyricPath(alpha)));
        assertTrue(new File(renamed).exists());
        assertFalse(new File(other).exists());
        assertEquals(renamed, savedLyricPath(alpha));
    }

    /**
     * Returns the first EditText found depth first, or null if there is none.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void typedLyricsAreSavedAsTheSongsLyrics() throws Exception {
        Music beta = songs.get(1);
        ActivityLyricEdit edit = open(ActivityLyricEdit.class, new Intent().putExtra("music", beta));
        Themes.idleFor(100);
        ((EditText) edit.findViewById(R.id.lyric_edit_input)).setText("[00:01.00]typed\n");
        Toolbar toolbar = edit.findViewById(R.id.lyric_toolbar);
        // The toolbar's first menu item is run as if tapped, and that is the action that saves the
        // text.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);

        // The saved file is named after the song file's base name, b.lrc for b.wav, in LyricUtil's
        // lyric directory. Its content lacks the trailing newline that was typed.
        File saved = new File(LyricUtil.getLyricDir(), "b.lrc");
        assertEquals("[00:01.00]typed", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        Themes.idleUntil(() -> saved.getAbsolutePath().equals(savedLyricPath(beta)));
        assertEquals(saved.getAbsolutePath(), savedLyricPath(beta));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void lyricsChosenOnlineAreSavedAsTheSongsLyrics() throws Exception {
        File server = folder.newFolder("server");
        // This file is the only one the server can offer, so the search for "Beta" is expected to
        // return exactly one result.
        write(new File(server, "Ann - Beta.lrc"), "[00:02.00]from the server\n");
        LrcServer lrcServer = new LrcServer(server, 0);
        try {
            // The server address must be stored before the search screen opens, since the screen
            // searches as soon as it is set up.
            MusicPreferences.getInstance().putString(LyricSearchManager.KEY_SERVER_URL, lrcServer.url());
            Music beta = songs.get(1);
            ActivityLrcNetSearch search = open(ActivityLrcNetSearch.class,
                    new Intent().putExtra("music", beta).putExtra("query", "Beta"));
            RecyclerView results = search.findViewById(R.id.lrc_search_list);
            Themes.idleUntil(() -> results.getAdapter().getItemCount() == 1);
            row(results, 0).performClick();
            Themes.idleUntil(() -> !search.getSupportFragmentManager().getFragments().isEmpty());
            DialogFragment save = (DialogFragment) search.getSupportFragmentManager().getFragments().get(0);
            shadowOf(Looper.getMainLooper()).idle();
            // Unlike typed lyrics, the downloaded text reaches the edit field with its trailing
            // newline kept.
            assertEquals("[00:02.00]from the server\n",
                    ((EditText) save.getDialog().findViewById(R.id.lrc_edit_input)).getText().toString());
            save.getDialog().findViewById(R.id.dialog_button_ok).performClick();

            File saved = new File(LyricUtil.getLyricDir(), "b.lrc");
            assertTrue(saved.exists());
            Themes.idleUntil(() -> saved.getAbsolutePath().equals(savedLyricPath(beta)));
            assertEquals(saved.getAbsolutePath(), savedLyricPath(beta));
        } finally {
            // The server is stopped in finally, so it does not outlive a test that fails an
            // assertion.
            lrcServer.stop();
        }
    }

    @Test
    public void statusBarLyricsAreSwitchedOnAndTheirColourChosen() {
        ActivityStatusBarLyrics screen = open(ActivityStatusBarLyrics.class, new Intent());
        // The switch starts off, and a single tap on its row turns it on.
        assertFalse(ConfigChangeManager.getInstance().getState().isEnabled());
        screen.findViewById(R.id.sbar_lyric_switch_layout).performClick();
        assertTrue(ConfigChangeManager.getInstance().getState().isEnabled());

        RecyclerView colors = screen.findViewById(R.id.sbar_lyric_colors);
        // The third colour is at adapter position 2; choosing it must store 0xFFFF9800 under
        // status_bar_lyric_color.
        View third = row(colors, 2);
        assertNotNull(third);
        third.performClick();
        assertEquals(0xFFFF9800, MusicPreferences.getInstance().getInt("status_bar_lyric_color", 0));
    }
}
