/*
 * Checks that the full-screen lyric fragment loads the .lrc file lying beside the playing song and
 * marks the line for the playback position. The test sets the lyric colour preference, gives the
 * fragment a song, and waits for the two parsed lines. It then moves the position and draws the
 * view onto a canvas that records only text painted in that colour.
 */
package album.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.SampleScreen;
import com.prisario.music.activity.base.Themes;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.MusicPreferences;

/**
 * The full-screen lyrics follow the playing song and its position.
 */
@RunWith(RobolectricTestRunner.class)
public class FullLyricFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFullScreenLyricsShowTheLineOfThePlaybackTime() throws Exception {
        // Red marks the current line, so the recording canvas below can tell it from the other
        // lines by paint colour alone.
        MusicPreferences.getInstance().setLyricColor(0xFFFF0000);
        Music music = new Music(7);
        music.setPath(folder.newFile("song.mp3").getAbsolutePath());
        // The lyric file shares the song's folder and base name, and its two lines start at 1 s
        // and 4 s.
        Files.write(new File(folder.getRoot(), "song.lrc").toPath(), "[00:01.00]one\n[00:04.00]two\n".getBytes(StandardCharsets.UTF_8));
        SampleScreen screen = Robolectric.buildActivity(SampleScreen.class).setup().get();
        FullLyricFragment fragment = new FullLyricFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LyricView view = fragment.getView().findViewById(R.id.full_lyric_view);

        fragment.onCurrentMusicChanged(music);
        // Both timed lines must be parsed before the position is set, so the test waits for them.
        Themes.idleUntil(() -> view.getLyricLines() != null && view.getLyricLines().size() == 2);
        // 4500 ms lies after the 4 s stamp, so "two" is the current line rather than "one".
        fragment.onProgressChanged(4500);
        StringBuilder current = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only text drawn in the lyric colour is kept, so the other line adds nothing to
                // the result.
                if (paint.getColor() == 0xFFFF0000) {
                    current.append(text);
                }
            }
        });
        assertEquals("two", current.toString());
    }
}
