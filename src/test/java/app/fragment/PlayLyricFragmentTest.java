/*
 * Tests the lyrics page of the playing song. setUp writes two WAV songs and a.lrc beside "Alpha",
 * scans them into MusicManager, sets the highlight colour and hosts a new PlayLyricFragment in
 * SampleScreen. playSong starts a song through AudioController and waits until the flipper leaves
 * page 0. highlighted draws LyricView onto a canvas that keeps only text drawn in the highlight
 * colour, so the active line can be read as a string. The status bar test also starts
 * MusicPlayService by hand and reads the ticker of its notification.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.SampleScreen;
import com.prisario.music.activity.base.Themes;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import app.common.MusicPreferences;
import app.data.MusicManager;
import app.dialog2.LyricOffsetDialog;
import app.dialog2.LyricSettingDialog;
import app.loader.MusicLoader;
import app.musicutil.AudioController;

/**
 * The lyrics page of the playing song: the .lrc beside the song, the line of the playback time
 * highlighted, moved by the timing dialog of the lyric settings (and saved for the song); the line
 * in the status bar while that setting is on; a song without lyrics shows the no-lyrics page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLyricFragmentTest {

    /**
     * Set as the lyric colour in setUp, so highlighted() can tell the current line by its paint
     * colour.
     */
    private static final int HIGHLIGHT = 0xFFFF0000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private SampleScreen screen;
    private PlayLyricFragment fragment;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 8000, "Alpha", null, null, null);
        TestSongs.write(new File(root, "b.wav"), 8000, "Beta", null, null, null);
        // Lines start at 1, 3 and 5 seconds.
        Files.write(new File(root, "a.lrc").toPath(), "[00:01.00]one\n[00:03.00]two\n[00:05.00]three\n".getBytes("UTF-8"));
        MediaStoreSetup.install(root);
        MusicLoader.getInstance().scan();
        songs = new ArrayList<>(MusicManager.getInstance().getMusicList(-16));
        // Sorting by title makes index 0 "Alpha", which has the .lrc, and index 1 "Beta", which
        // has none.
        songs.sort(Comparator.comparing(Music::getTitle));
        MusicPreferences.getInstance().setLyricColor(HIGHLIGHT);

        screen = Robolectric.buildActivity(SampleScreen.class).setup().get();
        fragment = PlayLyricFragment.newInstance();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private int page() {
        return ((ViewFlipper) fragment.getView().findViewById(R.id.music_play_flipper)).getDisplayedChild();
    }

    private void playSong(int index) throws InterruptedException {
        AudioController.getInstance().setMusicListAtWithMode(songs, index, 8);
        // Waits for the chosen song to be current and the flipper to leave page 0.
        Themes.idleUntil(() -> AudioController.getInstance().getCurrentMusic().getId() == songs.get(index).getId() && page() != 0);
    }

    private String highlighted() {
        LyricView view = fragment.getView().findViewById(R.id.music_play_lyric_view);
        StringBuilder text = new StringBuilder();
        // Bitmap.createBitmap rejects a width or height of zero, so a view that has not been laid
        // out still gets a 1 × 1 bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                // Only text drawn in the highlight colour is kept, that is, the active line.
                if (paint.getColor() == HIGHLIGHT) {
                    text.append(s);
                }
            }
        });
        return text.toString();
    }

    @Test
    public void theLrcBesideTheSongFollowsPlaybackAndTheTimingDialogMovesIt() throws Exception {
        playSong(0);
        // Page 1 of the flipper shows the lyrics; page 2 is the no-lyrics page.
        assertEquals(1, page());
        // At 4950 ms the line at 3.00 s is active and the one at 5.00 s has not started, so "two"
        // is highlighted.
        fragment.onProgressChanged(4950);
        assertEquals("two", highlighted());

        // Timed lyrics: the settings offer their timing in place of the auto-scroll row.
        fragment.getView().findViewById(R.id.music_play_lyric_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View settings = ((LyricSettingDialog) screen.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting")).getView();
        // Timed lyrics hide the auto-scroll row.
        assertEquals(View.GONE, settings.findViewById(R.id.lyric_auto_scroll_layout).getVisibility());
        settings.findViewById(R.id.lyric_adjust_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LyricOffsetDialog dialog = (LyricOffsetDialog) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LyricOffsetDialog).findFirst().get();
        View later = dialog.getDialog().findViewById(R.id.lrc_time_forward);
        long time = SystemClock.uptimeMillis();
        // A down and up 50 ms apart act as one tap on "later", which sets the song's offset to 100
        // ms.
        later.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        later.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(100, AudioController.getInstance().getCurrentMusic().getLyricOffset());
        // Still at 4.95 s, the lines now come 0.1 s earlier.
        fragment.onProgressChanged(4950);
        // With the 100 ms offset, 4950 + 100 = 5050 ms is past 5.00 s, so "three" is active.
        assertEquals("three", highlighted());

        // Saved for the song a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Extra idle time lets the background save finish; the stored list is then read again to
        // see the offset.
        Themes.idleFor(200);
        int id = songs.get(0).getId();
        assertEquals(100, MusicManager.getInstance().getMusicList(-16).stream().filter(m -> m.getId() == id).findFirst().get().getLyricOffset());
    }

    @Test
    public void statusBarLyricsShowThePlayingLineInTheNotificationWhileOn() throws Exception {
        MusicPreferences.getInstance().putBoolean("status_bar_lyrics", true);
        MusicPreferences.getInstance().putInt("status_bar_lyric_color", 0xFFFF9800);
        // The service is only created here; Robolectric records started services rather than
        // running them, so each update intent is delivered below by hand.
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class).create();
        playSong(0);
        // Playback is paused, so the position comes from the onProgress calls below.
        AudioController.getInstance().pause();
        Themes.idleFor(200);
        // 3200 ms falls between 3.00 s and 5.00 s, so the ticker must read "two".
        AudioController.getInstance().onProgress(3200, 8000);
        Themes.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.withIntent(update).startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE));
        CharSequence ticker = notifications.getAllNotifications().get(0).tickerText;
        assertEquals("two", ticker.toString());
        // The ticker carries the status-bar lyric colour as a ForegroundColorSpan.
        assertEquals(0xFFFF9800, ((Spanned) ticker).getSpans(0, ticker.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        MusicPreferences.getInstance().putBoolean("status_bar_lyrics", false);
        // With the setting off, a new position still sends an update, and that update must clear
        // the ticker.
        AudioController.getInstance().onProgress(4200, 8000);
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertNull(notifications.getAllNotifications().get(0).tickerText);
        service.destroy();
    }

    @Test
    public void aSongWithoutLyricsShowsTheNoLyricsPage() throws Exception {
        playSong(1);
        // "Beta" has no .lrc beside it, so the flipper shows the no-lyrics page.
        assertEquals(2, page());
    }
}
