package app.event;

import com.prisario.music.entity.Music;

/**
 * The lyric settings of a song (offset, file) changed.
 */
public class LyricEvent {

    private final Music music;

    public LyricEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
