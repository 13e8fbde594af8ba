/*
 * Requests new artwork for one song. The base class keeps the song's artwork path from the moment
 * of creation, and the search words come from the song's artist and album. When parcelled, the
 * base fields are written first and then the song, and they are read back in the same order.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.Music;

/**
 * Artwork for one song.
 */
public class MusicArtworkRequest extends ArtworkRequest {
    private final Music music;

    MusicArtworkRequest(Music music, boolean updateDirectly) {
        // The old path is taken now, so later changes to the song's artwork do not alter it.
        super(updateDirectly, music.getArtworkPath());
        this.music = music;
    }

    private MusicArtworkRequest(Parcel in) {
        super(in);
        // The Music class loader lets the Parcel find Music's CREATOR.
        music = in.readParcelable(Music.class.getClassLoader());
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public String getSearchKeyword() {
        // For example, artist "X" and album "Y" give "X Y". Empty artist and album give a single
        // space.
        return music.getArtist() + " " + music.getAlbum();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(music, flags);
    }

    public static final Creator<MusicArtworkRequest> CREATOR = new Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel in) {
            return new MusicArtworkRequest(in);
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };
}
