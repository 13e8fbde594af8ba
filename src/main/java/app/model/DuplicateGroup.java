package app.model;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs with the same file content, the first found first. Its name (set when the scan finishes
 * the group) is the first song's title; the duplicate finder list can show it expanded.
 */
public class DuplicateGroup {
    private List<Music> musics = new ArrayList<>();
    private String name;
    private boolean expanded;

    public DuplicateGroup(Music first) {
        musics.add(first);
    }

    public void add(Music music) {
        musics.add(music);
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public int size() {
        return musics.size();
    }

    public Music getMusic(int index) {
        return musics.get(index);
    }

    public Music getFirst() {
        return musics.get(0);
    }

    /**
     * Called once no more songs join the group.
     */
    public void finish() {
        name = getFirst().getTitle();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
