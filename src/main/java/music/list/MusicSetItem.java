/*
 * Wraps a MusicSet as a list row whose name is fixed at construction and is also the only text
 * searched. The description is worked out again on each call. Equality and hash code follow the
 * wrapped set.
 */
package music.list;

import app.util.FileUtil;

import com.prisario.music.entity.MusicSet;

import app.common.MusicSetUtil;

public class MusicSetItem implements MusicListItem {
    private final MusicSet musicSet;
    private final String name;
    private final String lowerName;

    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
        int id = musicSet.getId();
        String namePath = musicSet.getName();
        // Folder sets (id -6) carry a path; only its file name is shown
        this.name = id == -6 ? FileUtil.getFileName(namePath) : namePath;
        this.lowerName = this.name.toLowerCase();
    }

    @Override
    public boolean matches(String keyword) {
        // The description is never searched; as with tracks, the keyword must already be lower
        // case to match case-insensitively.
        return this.lowerName.contains(keyword);
    }

    @Override
    public boolean isMusic() {
        return false;
    }

    public MusicSet getMusicSet() {
        return this.musicSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            MusicSetItem itemSet = (MusicSetItem) o;
            return this.musicSet != null ? this.musicSet.equals(itemSet.musicSet) : itemSet.musicSet == null;
        } else {
            return false;
        }
    }

    @Override
    public String getDescription() {
        // Sets with id -4 show their set title; every other set shows its song count text.
        return this.musicSet.getId() == -4 ? MusicSetUtil.getSetTitle(this.musicSet) : MusicSetUtil.getSongCountText(this.musicSet.getMusicCount());
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return this.musicSet != null ? this.musicSet.hashCode() : 0;
    }
}
