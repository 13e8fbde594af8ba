package app.config;

import android.content.res.Configuration;

import com.prisario.music.entity.Music;

import app.common.MusicPreferences;
import config.ConfigState;

/**
 * What the status-bar lyrics follow: whether they are on (preference "status_bar_lyrics"), the
 * current song, its position and the screen orientation. AudioController reports the song and
 * the position, on the main thread.
 */
public class ConfigChangeManager {
    private static ConfigChangeManager instance;

    private Music music = Music.empty();
    private int position;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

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
    }

    public void notifyProgressChanged(int position) {
        this.position = position;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
    }
}
