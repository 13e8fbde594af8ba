/*
 * Runs the lyric dialogs on Robolectric against a one-song library built in a temporary Music
 * folder. setUp writes that song, installs the media store on the folder, scans it, keeps the song
 * as alpha and starts a SampleScreen. Each test then shows a dialog on that screen, drains the
 * main looper so the fragment gets a view, and taps or reads views inside it. The search test also
 * starts a local lyric server over its own folder and points the search preference at it, stopping
 * the server in a finally block.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.base.SampleScreen;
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

import app.common.MusicPreferences;
import app.data.MusicManager;
import app.fragment.PlayLyricFragment;
import app.loader.MusicLoader;
import app.lyric.LyricUtil;
import app.lyricsearch.LyricSearchManager;

/**
 * The lyric dialogs: settings reach the lyric page, the lyric menu resets a song's lyric file and
 * opens the online search, and the search dialog finds lyrics on the lyric server.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricDialogsTest {

    /**
     * Each test gets a fresh folder, so the songs and lyric files of one test do not reach the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;
    private Music alpha;
    private SampleScreen screen;

    @Before
    public void setUp() throws Exception {
        root = folder.newFolder("Music");
        // Only one song is written, so after the scan the sorted list holds a single entry and
        // index 0 is that song.
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", null, null, null);
        // install runs before scan so the scan reads the folder that was just written.
        MediaStoreSetup.install(root);
        MusicLoader.getInstance().scan();
        // The copy made by the ArrayList constructor is what gets sorted, so sort leaves the list
        // returned by MusicManager untouched.
        List<Music> songs = new ArrayList<>(MusicManager.getInstance().getMusicList(-16));
        songs.sort(Comparator.comparing(Music::getTitle));
        alpha = songs.get(0);
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // take dialogs.
        screen = Robolectric.buildActivity(SampleScreen.class).setup().get();
    }

    /**
     * Searches depth-first, checking a view before its children, for the index-th view (counting
     * from 0) whose tag equals tag, or returns null if there are fewer matches. seen[0] counts
     * matches across every recursive call, which is why it is an array. It only advances on a
     * match because of the short-circuit &&. For index 2, the first match compares 0 with 2 and
     * the second compares 1 with 2, so both are passed over; the third compares 2 with 2 and is
     * returned.
     */
    private static View withTag(View view, Object tag, int index, int[] seen) {
        if (tag.equals(view.getTag()) && seen[0]++ == index) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag, index, seen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsReachTheLyricPage() throws Exception {
        PlayLyricFragment page = PlayLyricFragment.newInstance();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        LyricSettingDialog.show(screen, false);
        // Idling lets the pending fragment transaction run, so the dialog has a view before it is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        LyricSettingDialog dialog = (LyricSettingDialog) screen.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        // The third alignButton; tapping it is expected to store lyric_align 2 and right-align the
        // lyric page title.
        View right = withTag(dialog.getView(), "alignButton", 2, new int[1]);
        right.performClick();

        assertEquals(2, MusicPreferences.getInstance().getInt("lyric_align", 0));
        TextView title = page.getView().findViewById(R.id.music_title);
        // The mask drops the vertical gravity bits, so only the horizontal END part is compared.
        assertEquals(Gravity.END, title.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // Timed lyrics: the timing row is hidden, the auto-scroll row shown.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.lyric_adjust_settings).getVisibility());
    }

    @Test
    public void theLyricMenuResetsTheLyricFileAndOpensTheOnlineSearch() throws Exception {
        // A timed lyric file is attached to Alpha first, so the reset has a path to clear.
        File chosen = new File(root, "chosen.lrc");
        Files.write(chosen.toPath(), "[00:01.00]x\n".getBytes(StandardCharsets.UTF_8));
        LyricUtil.setLyricPath(alpha, chosen.getAbsolutePath());
        Themes.idleFor(100);

        LyricMoreDialog.newInstance(alpha).show(screen.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is taken as the first fragment in the manager, so nothing else may be added
        // before it.
        LyricMoreDialog menu = (LyricMoreDialog) screen.getSupportFragmentManager().getFragments().get(0);
        menu.getView().findViewById(R.id.lrc_search_reset).performClick();
        Themes.idleFor(200);
        // Every song in the list must have lost its lyric path, not only Alpha.
        for (Music music : MusicManager.getInstance().getMusicList(-16)) {
            assertNull(music.getLyricPath());
        }

        LyricMoreDialog.newInstance(alpha).show(screen.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        menu = (LyricMoreDialog) screen.getSupportFragmentManager().getFragments().get(0);
        menu.getView().findViewById(R.id.search_online).performClick();
        // Robolectric records the intent the tap tried to start instead of launching it; the test
        // reads it back here.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityLrcNetSearch.class.getName(), started.getComponent().getClassName());
        // The query extra carries the song's title.
        assertEquals("Alpha", started.getStringExtra("query"));
    }

    @Test
    public void theSearchDialogOffersToEditTheLyricsFoundOnline() throws Exception {
        File server = folder.newFolder("server");
        Files.write(new File(server, "Alpha.lrc").toPath(), "[00:01.00]found\n".getBytes(StandardCharsets.UTF_8));
        LrcServer lrcServer = new LrcServer(server, 0);
        try {
            // The search reads its server from this preference, so the preference is set before
            // the dialog opens.
            MusicPreferences.getInstance().putString(LyricSearchManager.KEY_SERVER_URL, lrcServer.url());
            LrcSearchDialog.newInstance(alpha).show(screen.getSupportFragmentManager(), null);
            shadowOf(Looper.getMainLooper()).idle();
            LrcSearchDialog dialog = (LrcSearchDialog) screen.getSupportFragmentManager().getFragments().get(0);
            TextView edit = dialog.getView().findViewById(R.id.dialog_button_search_edit);
            // The edit button becoming visible marks the end of the search, so the test waits for
            // it instead of checking at once.
            Themes.idleUntil(() -> edit.getVisibility() == View.VISIBLE);
            assertEquals(screen.getString(R.string.equalizer_edit), edit.getText().toString());
        } finally {
            // This runs in finally, so a failed assertion still stops the server.
            lrcServer.stop();
        }
    }
}
