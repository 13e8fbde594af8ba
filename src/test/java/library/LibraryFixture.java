package library;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.MusicManager;
import app.util.ClickGuard;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mediastore.TestSongs;

import org.robolectric.RuntimeEnvironment;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

/**
 * The songs the library screens' tests use, and helpers to reach rows of their lists.
 * Jazz/c.wav Gamma (Cid, Third, Jazz, 2005), Jazz/d.wav Delta (Ann, Fourth, Jazz, 1999),
 * Rock/a.wav Alpha (Bob, First, Rock, 2001), Rock/b.wav Beta (Ann, Second, Pop, 1999); their
 * lengths (and sizes) and file dates all differ.
 */
public class LibraryFixture {

    public static void writeSongs(File root) throws Exception {
        song(new File(root, "Jazz/c.wav"), 5000, "Gamma", "Cid", "Third", "Jazz", "2005", 3);
        song(new File(root, "Jazz/d.wav"), 7000, "Delta", "Ann", "Fourth", "Jazz", "1999", 1);
        song(new File(root, "Rock/a.wav"), 4000, "Alpha", "Bob", "First", "Rock", "2001", 4);
        song(new File(root, "Rock/b.wav"), 6000, "Beta", "Ann", "Second", "Pop", "1999", 2);
    }

    private static void song(File file, int ms, String title, String artist, String album, String genre, String year, int day) throws Exception {
        TestSongs.write(file, ms, title, artist, album, genre);
        AudioFile audioFile = AudioFileIO.read(file);
        audioFile.getTag().setField(FieldKey.YEAR, year);
        audioFile.commit();
        file.setLastModified(1600000000000L + day * 86400000L);
    }

    /**
     * A song of an album with its track number.
     */
    public static void albumSong(File file, String title, String artist, String album, String track) throws Exception {
        TestSongs.write(file, 4000, title, artist, album, null);
        AudioFile audioFile = AudioFileIO.read(file);
        audioFile.getTag().setField(FieldKey.TRACK, track);
        audioFile.commit();
    }

    /**
     * ClickGuard keeps the time of the last accepted tap in a static field, which outlives the test
     * that tapped while each test's clock starts again; a later test's first tap would be dropped.
     */
    public static void resetClickGuard() throws Exception {
        Field field = ClickGuard.class.getDeclaredField("lastClickTime");
        field.setAccessible(true);
        field.setLong(null, Long.MIN_VALUE / 2);
    }

    public static Music song(String title) {
        for (Music music : MusicManager.getInstance().getMusicList(-1)) {
            if (music.getTitle().equals(title)) return music;
        }
        return null;
    }

    public static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    public static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) names.add(set.getName());
        return names;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the list out on a phone-sized area, so its rows exist as views.
     */
    public static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * The row of the list with a text view (textId) showing the text.
     */
    public static View row(RecyclerView list, int textId, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View view = child.findViewById(textId);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return child;
            }
        }
        assertNotNull("no row " + text, null);
        return null;
    }

    /**
     * The row of the last popup menu shown that has the text.
     */
    public static View popupRow(String text) {
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (viewWithText(rows.getChildAt(i), text) != null) return rows.getChildAt(i);
        }
        assertNotNull("no popup row " + text, null);
        return null;
    }

    /**
     * The last view under the root whose text is the given one (a dialog's button after its
     * title).
     */
    public static View lastViewWithText(View root, String text) {
        View last = null;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = lastViewWithText(group.getChildAt(i), text);
                if (found != null) last = found;
            }
        }
        if (last == null && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            last = root;
        }
        return last;
    }

    /**
     * The first view under the root whose text is the given one.
     */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
