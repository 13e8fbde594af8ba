package app.config;

import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import app.common.MusicPreferences;
import app.lrc.LyricLines;
import app.lyric.LyricUtil;
import app.thread.ThreadPools;
import app.util.AppHolder;
import app.util.MainHandler;
import config.ConfigState;

/**
 * The status-bar lyrics: while they are on (preference "status_bar_lyrics") and the current song
 * has timed lyrics, the line of its position goes to the status bar as the player notification's
 * ticker, in the colour "status_bar_lyric_color". AudioController reports the song and the
 * position, on the main thread.
 */
public class ConfigChangeManager {
    private static ConfigChangeManager instance;

    private Music music = Music.empty();
    private int position;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * The song whose lyrics are read or being read, and them once read.
     */
    private Music lyricMusic;
    private LyricLines lines;
    private String line;

    public static synchronized ConfigChangeManager getInstance() {
        if (instance == null) {
            instance = new ConfigChangeManager();
        }
        return instance;
    }

    public ConfigState getState() {
        return new ConfigState(MusicPreferences.getInstance().getBoolean("status_bar_lyrics", false));
    }

    public void notifyMusicChanged(Music music) {
        this.music = music;
        position = 0;
        update();
    }

    public void notifyProgressChanged(int position) {
        this.position = position;
        update();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
    }

    /**
     * The line now in the status bar, coloured, or null.
     */
    public CharSequence getLyricLine() {
        if (line == null) {
            return null;
        }
        SpannableString text = new SpannableString(line);
        text.setSpan(new ForegroundColorSpan(MusicPreferences.getInstance().getInt("status_bar_lyric_color", 0xFFFFFFFF)), 0, text.length(), 0);
        return text;
    }

    /**
     * Finds the line of the position (reading the song's lyrics first) and redraws the notification
     * when it changed.
     */
    private void update() {
        String text = null;
        if (getState().isEnabled()) {
            if (lyricMusic != music) {
                load(music);
            } else if (lines != null && lines.getType() == 5) {
                int index = lines.getLineIndex(position + music.getLyricOffset());
                text = index < 0 ? null : lines.getLine(index).getText();
            }
        }
        if (!TextUtils.equals(text, line)) {
            line = text;
            if (MusicPlayService.isRunning()) {
                MusicPlayService.sendAction(AppHolder.getInstance().getContext(), "ACTION_UPDATE_NOTIFICATION");
            }
        }
    }

    private void load(Music music) {
        lyricMusic = music;
        lines = null;
        ThreadPools.getIoExecutor().execute(() -> {
            LyricLines read = LyricUtil.readLyric(music);
            MainHandler.getInstance().post(() -> {
                if (lyricMusic == music) {
                    lines = read;
                    update();
                }
            });
        });
    }
}
