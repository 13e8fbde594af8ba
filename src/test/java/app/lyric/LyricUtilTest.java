/*
 * Drives a LyricView laid out at 600×1200 in an activity through LyricUtil.loadLyric, then
 * inspects what the view draws. load() builds the view, starts the load with statuses::add as the
 * callback, and pumps the main looper until a status arrives. highlighted() and seekLineTime()
 * draw the view onto a Canvas whose drawText is overridden, keeping only the text in the highlight
 * colour or the mm:ss times. The statuses list is shared by every load in a test, so a test that
 * loads twice clears it in between.
 */
package app.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A song's lyrics as the lyric view shows them: read from the .lrc beside the song, the line of
 * the playback time highlighted, moved by the song's offset; no file gives the not-found status.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricUtilTest {

    /**
     * The colour given to the current line through setCurrentTextColor, so highlighted() can pick
     * out that line's drawText calls by paint colour.
     */
    private static final int HIGHLIGHT = 0xFFFF0000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every status loadLyric reports, in order; load() stops waiting as soon as the list is not
     * empty.
     */
    private final List<Integer> statuses = new ArrayList<>();

    private LyricView load(Music music) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LyricView view = new LyricView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(600, 1200));
        activity.setContentView(root);
        view.setCurrentTextColor(HIGHLIGHT);
        // The view is measured and laid out at its final size before the load starts, so it has a
        // height in which to place its lines and the seek line.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 1200);
        LyricUtil.loadLyric(view, music, statuses::add);
        // Waits up to 500 rounds of 10 ms (about 5 s), idling the main looper each round so that a
        // status posted to it gets delivered.
        for (int i = 0; i < 500 && statuses.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    /**
     * The text the view draws in the highlight colour.
     */
    private static String highlighted(LyricView view) {
        StringBuilder text = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                // Only the colour is compared, so any text drawn in it counts, and an empty result
                // means no line is current.
                if (paint.getColor() == HIGHLIGHT) {
                    text.append(s);
                }
            }
        });
        return text.toString();
    }

    /**
     * The time the seek line shows while the lyrics are dragged.
     */
    private static String seekLineTime(LyricView view) {
        StringBuilder text = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                // Keeps only strings of two digits, a colon and two digits, such as 00:30; no
                // lyric text in these tests has that form, so only the seek line's time is
                // collected.
                if (s.matches("\\d\\d:\\d\\d")) {
                    text.append(s);
                }
            }
        });
        return text.toString();
    }

    /**
     * Sends a down at the view's centre (300, 600), then ten moves spread evenly out to dy, 20 ms
     * apart, and finally an up. For dy = 400 the moves go to y = 640, 680, … 1000.
     */
    private static void drag(LyricView view, float dy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 600, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 300, 600 + dy * i / 10, 0));
        }
        // Held still before lifting, so it is a drag and not a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_MOVE, 300, 600 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, 300, 600 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 520, MotionEvent.ACTION_UP, 300, 600 + dy, 0));
        // Advances the clock 1 s so any movement left after the touch can finish, then draws once
        // before the caller reads the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.draw(new Canvas(Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void draggingTheLyricsEitherWayShowsTheTimeOfTheLineAtTheSeekLine() throws Exception {
        Music music = song("long");
        StringBuilder lrc = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            lrc.append(String.format("[00:%02d.00]line %d\n", i + 10, i));
        }
        Files.write(new File(folder.getRoot(), "long.lrc").toPath(), lrc.toString().getBytes("UTF-8"));
        LyricView view = load(music);
        view.setCurrentTime(30000);
        // Before any drag the seek line is not shown, so no time is drawn.
        assertEquals("", seekLineTime(view));

        // Dragging down brings earlier lines to the seek line, up later ones.
        drag(view, 400);
        String earlier = seekLineTime(view);
        assertTrue(earlier, !earlier.isEmpty() && earlier.compareTo("00:30") < 0);
        // Right after a drag the view does not treat the touch as a click.
        assertFalse(view.acceptsClick());

        // The seek line goes 3 s after the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("", seekLineTime(view));
        // The drag goes twice as far in the other direction, back past the starting point, so the
        // seek line should show a later line than after the first drag.
        drag(view, -800);
        String later = seekLineTime(view);
        // Plain string order works here because both times are zero-padded mm:ss.
        assertTrue(later, later.compareTo(earlier) > 0);
    }

    private Music song(String name) throws Exception {
        File file = folder.newFile(name + ".mp3");
        Music music = new Music(1);
        music.setPath(file.getAbsolutePath());
        return music;
    }

    @Test
    public void lrcBesideTheSongShowsTheLineOfTheCurrentTimeAndTheOffsetMovesIt() throws Exception {
        Music music = song("song");
        // Timed lines at 1 s, 5 s and 9 s, so 6 s falls on "two" and 0.5 s comes before the first
        // line, where nothing is highlighted.
        Files.write(new File(folder.getRoot(), "song.lrc").toPath(),
                "[ti:Song]\n[00:01.00]one\n[00:05.00]two\n[00:09.00]three\n".getBytes("UTF-8"));
        LyricView view = load(music);
        // Loading a timed file found beside the song reports a single status of 0.
        assertEquals("[0]", statuses.toString());

        view.setCurrentTime(6000);
        assertEquals("two", highlighted(view));
        view.setCurrentTime(500);
        assertEquals("", highlighted(view));

        // A positive offset shows lines earlier: at 6 s the 9 s line is current.
        view.setCurrentTime(6000);
        // 6000 plus the 3000 offset gives 9000, the exact time of "three", so that line becomes
        // current.
        view.setTimeOffset(3000);
        assertEquals("three", highlighted(view));
    }

    @Test
    public void savedLyricPathWinsAndASongWithoutLyricsIsNotFound() throws Exception {
        Music music = song("other");
        File saved = folder.newFile("saved.lrc");
        Files.write(saved.toPath(), "[00:00.50]saved line\n".getBytes("UTF-8"));
        // The saved file's name differs from the song's and no other.lrc exists, so the
        // highlighted line can only have come from the saved path.
        music.setLyricPath(saved.getAbsolutePath());
        LyricView view = load(music);
        view.setCurrentTime(1000);
        assertEquals("saved line", highlighted(view));

        statuses.clear();
        // With "NONE" saved and no other.lrc beside the song, the load reports a single NOT_FOUND
        // status.
        music.setLyricPath("NONE");
        load(music);
        assertEquals("[" + LyricStatus.NOT_FOUND + "]", statuses.toString());
    }

    @Test
    public void untimedLyricsAreShownWithMode5() throws Exception {
        Music music = song("plain");
        Files.write(new File(folder.getRoot(), "plain.lrc").toPath(), "first row\nsecond row\n".getBytes("UTF-8"));
        LyricView view = load(music);
        assertEquals("[5]", statuses.toString());
        // Both untimed rows come back together as one lyric line.
        assertEquals(1, view.getLyricLines().size());
    }
}
