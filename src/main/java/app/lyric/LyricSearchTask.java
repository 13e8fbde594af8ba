package app.lyric;

import com.prisario.music.entity.Music;

/**
 * One online lyric search for a song, by its title.
 */
public class LyricSearchTask {

    private final Music music;

    public LyricSearchTask(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    public String getQuery() {
        return music.getTitle();
    }
}
