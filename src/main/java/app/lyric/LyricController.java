package app.lyric;

import android.app.Activity;
import android.view.WindowManager;

import com.prisario.music.model.lrc.view.LyricView;

import app.common.MusicPreferences;
import app.config.LyricConfig;
import app.lrc.LyricLines;

/**
 * Runs a lyric view with its page: untimed lyrics scroll by themselves (setting
 * "lyric_auto_scroll") only while the song plays and the page is resumed and active, and the
 * full-screen lyrics keep the screen on while they play.
 */
public class LyricController {

    private final Activity activity;
    private final LyricView lyricView;
    private boolean fullMode;
    private boolean playing;
    private boolean resumed;
    private boolean active = true;

    public LyricController(Activity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
        update();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        update();
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        update();
    }

    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    public void applyConfig(LyricConfig config) {
        if (config.isAutoScrollChanged()) {
            update();
        }
    }

    /**
     * Whether the shown lyrics are timed (type 5), so the lyric settings dialog offers their timing.
     */
    public boolean hasTimedLyrics() {
        LyricLines lines = lyricView.getLyricLines();
        return lines != null && lines.getType() == 5;
    }

    private void update() {
        boolean running = playing && resumed && active;
        lyricView.setAutoScroll(running && MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        if (fullMode && running) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (fullMode) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
