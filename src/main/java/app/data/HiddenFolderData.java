package app.data;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What the hidden-items screen shows: the hidden folders (set -14) and the hidden songs (set -18),
 * loaded together.
 */
public class HiddenFolderData {
    private List<MusicSet> musicSets = new ArrayList<>();
    private List<Music> musics = new ArrayList<>();

    public List<MusicSet> getMusicSets() {
        return musicSets;
    }

    public void setMusicSets(List<MusicSet> musicSets) {
        this.musicSets = musicSets;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }
}
