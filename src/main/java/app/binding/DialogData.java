package app.binding;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a CommonDialog acts on: the songs and the set they belong to. The setters return this, so
 * the data can be built in one expression.
 */
public class DialogData {
    private List<Music> musics = new ArrayList<>();
    private MusicSet musicSet;

    public DialogData setMusic(Music music) {
        this.musics = Collections.singletonList(music);
        return this;
    }

    public DialogData setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public DialogData setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
