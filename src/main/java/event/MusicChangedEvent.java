/*
 * Carries the changed song to subscribers, which read it through getMusic.
 */
package event;

import com.prisario.music.entity.Music;

/**
 * A song's data changed.
 */
public class MusicChangedEvent {

    private final Music music;

    public MusicChangedEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
