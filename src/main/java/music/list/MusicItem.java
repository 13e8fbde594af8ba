/*
 * Wraps one Music track as a list row, with the title as the row name and the artist as its
 * description. Both are lower-cased once at construction, so filtering does not redo this on each
 * pass. Equality and hash code follow the wrapped Music, so two items built from equal tracks
 * count as the same row.
 */
package music.list;

import com.prisario.music.entity.Music;

public class MusicItem implements MusicListItem {
    private final Music music;
    private final String lowerName;
    private final String lowerDescription;

    public MusicItem(Music music) {
        this.music = music;
        this.lowerName = music.getTitle().toLowerCase();
        this.lowerDescription = music.getArtist().toLowerCase();
    }

    /**
     * Only the stored strings are lower-cased, so the match is case-insensitive only when the
     * caller passes a keyword that is already lower case; a hit in either title or artist is
     * enough.
     */
    @Override
    public boolean matches(String keyword) {
        return this.lowerName.contains(keyword) || this.lowerDescription.contains(keyword);
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    public Music getMusic() {
        return this.music;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            MusicItem musicItem = (MusicItem) o;
            return this.music != null ? this.music.equals(musicItem.music) : musicItem.music == null;
        } else {
            return false;
        }
    }

    @Override
    public String getDescription() {
        return this.music.getArtist();
    }

    @Override
    public String getName() {
        return this.music.getTitle();
    }

    @Override
    public int hashCode() {
        return this.music != null ? this.music.hashCode() : 0;
    }
}
